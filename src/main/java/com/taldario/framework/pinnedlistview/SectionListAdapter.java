/*
 * Presents the rows of a wrapped album adapter, grouping adjacent rows that share a section name
 * and supporting a pinned section header. updateTotalCount and fillSections scan the wrapped items
 * into arrays of section names and counts, which feed MySectionIndexer. A data set observer reruns
 * that scan whenever the wrapped adapter changes. getView uses the indexer to show a row's section
 * label only on the first row of its section, and fills the rest of the row from the item's string
 * map. onScroll records the first child's offset and reconfigures the PinnedHeaderListView, while
 * the PinnedHeaderAdapter methods report the header state and fill the header view from the same
 * indexer.
 */
package com.taldario.framework.pinnedlistview;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.taldario.android.privilege.R;
import com.taldario.android.privilege.activity.BaseActivity;
import com.taldario.android.util.DdUtil;
import com.taldario.android.util.DensityUtil;
import com.taldario.framework.entity.CommonProtoBufResult;
import com.taldario.framework.util.MyQuery;

import java.util.HashMap;
import java.util.Map;

public class SectionListAdapter implements ListAdapter, AdapterView.OnItemClickListener, 
		PinnedHeaderListView.PinnedHeaderAdapter, SectionIndexer, AbsListView.OnScrollListener{
	
	private BaseActivity mthis;
	private MyQuery aq;
	
	private DensityUtil densityUtil;
	/**
	 * Supplies items, counts, view types and ids. Every item must be a SectionListItem, because
	 * the section scans cast each one.
	 */
	private final AlbumListAdapter linkedAdapter;
	protected final LayoutInflater inflater;
	
	/**
	 * One more than the wrapped adapter's view type count, recomputed on every data change.
	 */
	private int viewTypeCount;
	/**
	 * Parallel to mCounts: mSections[k] names the k-th run of adjacent items sharing a section,
	 * and mCounts[k] is how many items that run covers.
	 */
	private String[] mSections;
	private int[] mCounts;
	private int mSectionCounts = 0;
	private SectionIndexer mIndexer;	
	
	private AdapterView.OnItemClickListener linkedListener;
	/**
	 * Both change and invalidation rebuild the section tables, so indexer lookups follow the
	 * wrapped adapter's current contents.
	 */
	private final DataSetObserver dataSetObserver= new DataSetObserver() {

		@Override
		public void onChanged() {
			super.onChanged();
			updateTotalCount();
		}

		@Override
		public void onInvalidated() {
			super.onInvalidated();
			updateTotalCount();
		}
	};
	
	private final Map<String, View> currentViewSections = new HashMap<String, View>();
	private View transparentSectionView; 
	
	/**
	 * Registers the observer and then builds the tables at once, so the indexer is usable before
	 * any data change arrives. The linked adapter must already be non-null and hold
	 * SectionListItem entries.
	 */
	public SectionListAdapter(BaseActivity mthis, MyQuery aq, DensityUtil densityUtil, LayoutInflater inflater, AlbumListAdapter linkedAdapter, PinnedHeaderListView headerListView) {
		super();
		this.mthis = mthis;
		this.aq = aq;
		this.densityUtil = densityUtil;
		this.linkedAdapter = linkedAdapter;
		this.inflater = inflater;
		this.headerListView = headerListView;
		this.linkedAdapter.registerDataSetObserver(dataSetObserver);
		updateTotalCount();
		mIndexer = new MySectionIndexer(mSections, mCounts);
	}
	
	// 利用分割项填充分割区和个数
	private void fillSections() {
		// Sizes both arrays from mSectionCounts, so it must use the same run rule as
		// updateTotalCount. Example: sections A,A,B give mSections {A,B} and mCounts {2,1}; A's
		// count is written when B starts, and the last run's count is written after the loop.
		mSections = new String[mSectionCounts];
		mCounts = new int[mSectionCounts];

		int count = 0;
		String section = null;
		String sectionNew = null;
		
		final int length = linkedAdapter.getCount();
		
		// Leading items with a null section match the initial null, so they are counted into the
		// first named run: null,A gives mSections {A} and mCounts {2}.
		for (int i = 0, indexSelection = 0; i < length; i++) {
			sectionNew = ((SectionListItem) linkedAdapter.getItem(i)).section;
			
			if (!isTheSame(section, sectionNew)) {
				section = sectionNew;
				mSections[indexSelection] = sectionNew;

				// 从第二项开始赋值，总是赋到相邻的上一项中
				if (0 != indexSelection) {
					mCounts[indexSelection - 1] = count;
					count = 0;
				}
				indexSelection++;
			}
			count++;
		}

		// With no named sections both arrays are empty, so the trailing write is skipped.
		if (mSectionCounts > 0) {
			mCounts[mSectionCounts - 1] = count;
		}
	}	
	
	private boolean isTheSame(final String s1, final String s2) {
		// Null-aware equality: two nulls match, and null never matches a string.
		return s1 == null ? s2 == null : s1.equals(s2);
	}	
	
	/**
	 * Counts runs, not distinct names: sections A,B,A count as three, because only neighbouring
	 * items are compared.
	 */
	private synchronized void updateTotalCount() {
		mSectionCounts = 0;
		int position = 0;
		int count = 0;
		String lastSection = null;
		viewTypeCount = 1 + linkedAdapter.getViewTypeCount();
		count = linkedAdapter.getCount();
        SectionListItem item;
        while (position < count) {
        	item = (SectionListItem) linkedAdapter.getItem(position);
        	if (!isTheSame(lastSection, item.section)) { 
        		lastSection = item.section;
        		++mSectionCounts;
				}
			position++;
		}
		// fillSections must run after the count is final, since it sizes its arrays from
		// mSectionCounts.
		fillSections();
		mIndexer = new MySectionIndexer(mSections, mCounts);
	}
	
	public boolean areAllItemsEnabled() {
		return linkedAdapter.areAllItemsEnabled();
	}
	
	public int getPositionForSection(int section) {
		// Both lookups give -1 when there is no indexer; getView and getPinnedHeaderState compare
		// positions against these results.
		return mIndexer == null ? -1 : mIndexer.getPositionForSection(section);
	}
	
	public int getSectionForPosition(int position) {
		return mIndexer == null ? -1 : mIndexer.getSectionForPosition(position);
	}	
	public Object[] getSections() {
		return mIndexer == null ? new String[] { "" } : mIndexer.getSections();
	}

	public synchronized int getCount() {
		return linkedAdapter.getCount();
	}
	
	public synchronized Object getItem(int position) {
        // Passes through getLinkedPosition, which is the identity here.
        final int linkedPosition = getLinkedPosition(position);
		return linkedAdapter.getItem(linkedPosition);
	}
	
	public long getItemId(int position) {
		return linkedAdapter.getItemId(getLinkedPosition(position));
	}
	
	public int getItemViewType(int position) {
		return linkedAdapter.getItemViewType(getLinkedPosition(position));
	}
	
	public int getViewTypeCount() {
		return viewTypeCount;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
        // Reads the wrapped adapter's list directly by the raw position, not through getItem or
        // getLinkedPosition.
        final SectionListItem item = (SectionListItem)this.linkedAdapter.list.get(position);
        final CommonProtoBufResult.Map listmap = item.item;
        SectionListItem item2 = null;
        // item2 is the following row when one exists. With 5 items, position 3 gives pos 5 ≤ 5 and
        // reads index 4; position 4 gives 6 and leaves item2 null.
        int pos = position + 2;
        if(pos<=this.linkedAdapter.list.size())
               item2 = (SectionListItem)this.linkedAdapter.list.get(position + 1);
        
        AlbumViewHolder viewCache = null;
        // Recycled rows reuse the holder stored as their tag. New rows inflate the layout once and
        // cache every child lookup.
        if(convertView != null) {
               viewCache = (AlbumViewHolder)convertView.getTag();
        }else {
               
            View convertView2 = inflater.inflate(R.layout.album_list_item, null);  
            viewCache = new AlbumViewHolder();
            viewCache.leftimg2 = (RelativeLayout)convertView2.findViewById(R.id.leftimg2);
            viewCache.lable_title = (TextView)convertView2.findViewById(R.id.lable_title);
            viewCache.left_img = (ImageView)convertView2.findViewById(R.id.leftimg);
            viewCache.poiname = (TextView)convertView2.findViewById(R.id.poiname);
            viewCache.title = (TextView)convertView2.findViewById(R.id.title);
            viewCache.virtual_divir = (ImageView)convertView2.findViewById(R.id.virtual_divir);
            viewCache.reason = (TextView)convertView2.findViewById(R.id.reason);
            viewCache.flower = (ImageView)convertView2.findViewById(R.id.flower);
            viewCache.card_list = (ImageView)convertView2.findViewById(R.id.card_list);
            viewCache.buy_card = (ImageView)convertView2.findViewById(R.id.buy_card);       
            viewCache.hot_card = (ImageView)convertView2.findViewById(R.id.hot_card);
            viewCache.new_coupon_tag_image = (ImageView) convertView2.findViewById(R.id.new_coupon_tag_image);
            convertView2.setTag(viewCache);
            convertView = convertView2;
         }
        
        String text = item.section;
        if(text != null) {
               viewCache.lable_title.setText(text);
               // Shows the label only on the first row of a section. If a section starts at
               // position 4, position 4 maps to that section and back to 4, so the label shows;
               // position 5 maps back to 4, so the label is hidden.
               if(getPositionForSection(getSectionForPosition(position)) == position) {
                    viewCache.lable_title.setVisibility(View.VISIBLE);
                    if(viewCache.lable_title.getBackground() != null) {
                           // 0xE6 is 230 of 255, which leaves the label background about 90%
                           // opaque.
                           viewCache.lable_title.getBackground().setAlpha(0xE6);
                      }
               }else {
                     viewCache.lable_title.setVisibility(View.GONE);
               }
                 
               // Hides the divider when the next row starts another section. Restores it on the
               // last row, or when the next row shares the section and the divider is hidden;
               // otherwise the recycled view keeps its state.
               if(item2 != null && !isTheSame(item2.section, item.section)) {
                     viewCache.virtual_divir.setVisibility(View.GONE);
               }
               if(item2 == null || (item2 != null && isTheSame(item2.section, item.section) && viewCache.virtual_divir.getVisibility() == View.GONE)) {
                      viewCache.virtual_divir.setVisibility(View.VISIBLE);
                 }
        }
        viewCache.poiname.setText( (CharSequence)( listmap.get("dis_place") ) );
        String titlestr = DdUtil.getStrNotNull( listmap.get("title") );

        //去掉标题中 ] 及其之前的前缀
        if(titlestr.contains("]")){
             // Only the first ']' counts: "[Hot]Cafe" becomes "Cafe", and "a]b]c" becomes "b]c".
             int closeBracketIndex = titlestr.indexOf("]");
             titlestr = titlestr.substring(closeBracketIndex+1, titlestr.length());
        }
        viewCache.title.setText(titlestr);
        viewCache.reason.setText( (CharSequence) listmap.get("topic_recommend") );
        final String strDistance=listmap.get("dis_place");
                
        // When pictures are off the image container is hidden, and the image block below runs only
        // while the container is visible.
        if(!DdUtil.showPic(mthis)){
            if(viewCache.leftimg2.getVisibility() == View.VISIBLE)
                  viewCache.leftimg2.setVisibility(View.GONE);
        }
        
        if(viewCache.leftimg2.getVisibility() == View.VISIBLE) {
            String imagestr = listmap.get("image_small");
            // An empty value, the literal text "null", or an image view without a background falls
            // back to the placeholder drawable.
            if(imagestr!=null && imagestr.length()>0 && !"null".equals(imagestr) && viewCache.left_img.getBackground() != null) {
                // Names without "http:" or "https:" are treated as relative and get the base path prefixed.
                if(imagestr.indexOf("http:")<0 && imagestr.indexOf("https:")<0){
                      // Values with no scheme prefix are file names, appended to a fixed base
                      // path.
                      imagestr = "http://images.example/city/images/small/" + imagestr;
                 }
                 aq.id(viewCache.left_img).imageCompress(imagestr);
            }else {
                 aq.id(viewCache.left_img).image(R.drawable.none);
            }
        }
        
        if("1".equals(listmap.get("is_new"))){
               viewCache.new_coupon_tag_image.setVisibility(View.VISIBLE);
          }else{
               viewCache.new_coupon_tag_image.setVisibility(View.GONE);
        }
        
        // Counts the badges shown, from 0 to 3: one flower (activities take precedence over
        // flocart), the card, and the buy badge for coupon flags 1, 2 or 4. The count goes to
        // densityUtil together with the distance text.
        int countCoupons=0;
        //显示鲜花和卡券标记并计数
        if("1".equals(listmap.get("has_activities"))){
           viewCache.flower.setVisibility(View.VISIBLE);
           viewCache.flower.setBackgroundResource(R.drawable.flower_g_detail);
           countCoupons++;
        }else if("1".equals(listmap.get("has_flocart"))){
             viewCache.flower.setVisibility(View.VISIBLE);
             viewCache.flower.setBackgroundResource(R.drawable.flower_red_detail);
             countCoupons++;
        }else{
           viewCache.flower.setVisibility(View.GONE);
       }
       
        if("1".equals(listmap.get("has_card"))){
             viewCache.card_list.setVisibility(View.VISIBLE);
             viewCache.card_list.setBackgroundResource(R.drawable.card_list);
             countCoupons++;
        }else{
             viewCache.card_list.setVisibility(View.GONE);
        }
      
       String coupon_flag=listmap.get("coupon_flag");
       if("1".equals(coupon_flag) || "2".equals(coupon_flag)||"4".equals(coupon_flag)){
           viewCache.buy_card.setVisibility(View.VISIBLE);
            viewCache.buy_card.setBackgroundResource(R.drawable.buy_card);
            countCoupons++;
       }else {
            viewCache.buy_card.setVisibility(View.GONE);
       }
       
       densityUtil.setTextViewWidth(mthis, countCoupons, viewCache.poiname, strDistance, false);
       return convertView;
	}	

	public boolean hasStableIds() {
		return linkedAdapter.hasStableIds();
	}

	public boolean isEmpty() {
		return linkedAdapter.isEmpty();
	}

	public boolean isEnabled(int position) {
		return linkedAdapter.isEnabled(getLinkedPosition(position));
	}

	/**
	 * Forwards clicks with the mapped position, and drops them silently when no listener has been
	 * set.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final AdapterView.OnItemClickListener linkedListener = this.linkedListener;
        if (linkedListener != null) {
            linkedListener.onItemClick(parent, view, getLinkedPosition(position), id);
        }
	}
	
    /**
     * Observers register on the wrapped adapter itself, so they are notified alongside the
     * internal observer.
     */
    public void registerDataSetObserver(DataSetObserver observer) {
		linkedAdapter.registerDataSetObserver(observer);
	}
	
	/**
	 * Entries are keyed by section name, so putting a view replaces any view stored under the same
	 * name.
	 */
	protected synchronized void replaceSectionViewsInMaps(final String lastSectionName, final View lastSectionView) {
		if (currentViewSections.containsKey(lastSectionView)) {
			currentViewSections.remove(lastSectionView);
		}
		currentViewSections.put(lastSectionName, lastSectionView);
	}
	
	protected void sectionClicked(String text) {
		//nothing. Should be overridden
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener linkedListener) {
		this.linkedListener = linkedListener;
	}
	
	public void unregisterDataSetObserver(DataSetObserver observer) {
		linkedAdapter.unregisterDataSetObserver(observer);
	}
	
	/**
	 * Identity mapping. Every position-based delegate goes through it, so an override shifts all
	 * of them together.
	 */
	protected Integer getLinkedPosition(int fromPosition) {
		return fromPosition;
	}
	
	protected void setSectionText(String sectionText, View section) {
        final TextView tv = (TextView) section.findViewById(R.id.header);
        tv.setText(sectionText);
	}
		

	private PinnedHeaderListView headerListView;
	
	/**
	 * Top offset of the first visible child. onScroll records it and configurePinnedHeader reads
	 * it.
	 */
	private int firstChildTop = 0;
	public int getRealPosition(int pos) {
		return pos - 1;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		// Takes the title from the indexer's section names at the position's section.
		int section = this.getSectionForPosition(position);
		Object[] mSections = mIndexer.getSections();
		String title = (String)mSections[section];
		TextView title1 = (TextView) header.findViewById(R.id.header_text);
		// At the very top of the list (position 0, with the first child flush at 0), the header is
		// cleared and made transparent, because row 0 draws its own label. Elsewhere it shows the
		// section name on the section background at the same 230/255 alpha.
		if (position == 0 && firstChildTop == 0) {
			header.findViewById(R.id.section_header).setBackgroundResource(R.color.transparent);
			title1.setText("");
		} else {
			header.findViewById(R.id.section_header).setBackgroundResource(R.color.section_bg);
			if (header.getBackground() != null) { 
				header.getBackground().setAlpha(0xE6);
			}
			title1.setText(title);
		}
	}
	@Override
	public int getPinnedHeaderState(int position) {
        if (mIndexer == null || position < 0) { // no indexer or header not visible
            return 0;
        }
        
        int section = getSectionForPosition(position);
        // Example: with sections starting at 0 and 4, position 3 finds the next section at 4 and
        // returns 2, while position 2 returns 1.
        int nextSectionPosition = getPositionForSection(section + 1);
        // last item of a section: header is pushed up
        if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
            return 2;
        }

        return 1;
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (view instanceof PinnedHeaderListView) {
			// The offset is refreshed only when more than one child is laid out.
			if (view.getChildCount() > 1) {
				firstChildTop = view.getChildAt(0).getTop();
			}
			// Configures the header for the item before the first visible one, except at the top,
			// where position 0 is used directly.
			if (firstVisibleItem == 0) {
				((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
			} else {
				((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem - 1);
			}
		}
	}
    
    public synchronized String getSectionName(int position) {
        return null;
    }
    
    public synchronized View getTransparentSectionView() {
    	return transparentSectionView;
    	
    }
	
	/**
	 * Holds one row's child views, cached as the row's tag so that recycled rows skip
	 * findViewById.
	 */
	private class AlbumViewHolder{
        RelativeLayout leftimg2;
        TextView lable_title;
        ImageView left_img;
        TextView poiname;
        TextView title;
        ImageView virtual_divir;
        TextView reason;
        ImageView flower;
        ImageView card_list;
        ImageView buy_card;        
        ImageView hot_card;
        ImageView new_coupon_tag_image;
 }
}
