package com.taldario.framework.weibo;

import com.taldario.framework.listener.IshareLogin;

/*
* 授权成功
*/
class ShareToWeiboUtil$CheckTask$1
  implements IshareLogin
{
  /**
   * The finished CheckTask whose activity, content and channel are reused after login.
   */
  final ShareToWeiboUtil.CheckTask checkTask;
  
  ShareToWeiboUtil$CheckTask$1(ShareToWeiboUtil.CheckTask task)
  {
    checkTask = task;
  }
  
  /**
   * Runs when login ends and continues with platform "1" using the task's stored values.
   */
  public void loginend()
  {
    ShareToWeiboUtil.toAtFriendAct(checkTask.activity, String.valueOf(1), checkTask.content, checkTask.channel);
  }
}
