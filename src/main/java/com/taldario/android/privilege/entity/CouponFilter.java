/*
 * Tree node for coupon filter options. Each node holds a display name, a name used in requests, a
 * count, child nodes, an optional parent, and key/value pairs that getKeyword turns into a
 * query-string fragment. The shared NULL instance means "no filter": it reports empty and returns
 * blanks, zero and no children, so getParent can return it instead of null. addChild does not set
 * the child's parent, so setParent must be called separately.
 */
package com.taldario.android.privilege.entity;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CouponFilter {
    
    /**
     * Shared sentinel. Test for it with equals or isEmpty, because any node whose showName is
     * empty also equals it.
     */
    public static final CouponFilter NULL = new NULL();
    public static class NULL extends CouponFilter {
        @Override
        public boolean isEmpty() {
            return true;
        }
        @Override
        public List<CouponFilter> getChildren() {
            // The returned list is immutable, so callers must not add to what this returns.
            return Collections.emptyList();
        }
        @Override
        public String getRealName() {
            return "";
        }
        @Override
        public String getShowName() {
            return "";
        }
        @Override
        public String getKeyword() {
            return "";
        }
        @Override
        public int getCount() {
            return 0;
        }
    };
    
    private String showName;
    private String realName;
    /**
     * Boxed so the three-argument constructor accepts null; getCount maps null to 0.
     */
    private Integer count;
    private List<KeyValue> keywords = new ArrayList<KeyValue>();
    private ArrayList<CouponFilter> children = new ArrayList<CouponFilter>();
    private CouponFilter parent;
    /**
     * No constructor sets this, so it starts false until setShowNumber is called.
     */
    private boolean isShowNumber;
    
    public CouponFilter() {
    }

    public CouponFilter(String showName, String realName, Integer count) {
        this.showName = showName;
        this.realName = realName;
        this.count = count;
    }
    
    /**
     * Uses the same string as both the show name and the real name, with a count of 0.
     */
    public CouponFilter(String realName) {
        this(realName, realName, 0);
    }
    
    public CouponFilter(String realName, Integer count) {
        this(realName, realName, count);
    }
    
    /**
     * Emptiness depends only on showName being null or "", not on realName, count or children.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(showName);
    }
    
    @Override
    public String toString() {
        return showName + "-" + realName + "-" + count;
    }
    
    @Override
    public boolean equals(Object obj) {
        if(obj instanceof CouponFilter) {
            CouponFilter temp = (CouponFilter)obj;
            // Two nodes with an empty showName are equal even if their realName differs. Otherwise
            // both names must match, so ("Food","f") is not equal to ("Food","g").
            if ((temp.isEmpty() && this.isEmpty()) 
                    || (TextUtils.equals(this.showName, temp.getShowName())
                          && TextUtils.equals(this.realName, temp.getRealName()))) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Returns this for chaining. Passing null or an empty node leaves hasParent false.
     */
    public CouponFilter setParent(CouponFilter parent) {
        this.parent = parent;
        return this;
    }
    
    public boolean hasParent() {
        return parent != null && !parent.isEmpty();
    }
    
    public CouponFilter getParent() {
        // Never returns null: a missing or empty parent yields NULL.
        return hasParent()  ? parent : NULL;
    }
    
    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public int getCount() {
        return count == null ? 0 : count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public boolean isShowNumber() {
        return isShowNumber;
    }

    public void setShowNumber(boolean isShowNumber) {
        this.isShowNumber = isShowNumber;
    }
    
    /**
     * Returns the live list, so changes made by the caller alter this node's children.
     */
    public List<CouponFilter> getChildren() {
        return children;
    }
    
    public boolean hasChildren() {
        return !children.isEmpty();
    }
    
    public void addChild(CouponFilter child) {
        children.add(child);
    }
    
    /**
     * The index follows List.add rules: it must be from 0 to the current size, otherwise
     * IndexOutOfBoundsException is thrown.
     */
    public void addChild(CouponFilter child, int index) {
        children.add(index, child);
    }
    
    /**
     * Appends the children in the given order; a null list throws NullPointerException.
     */
    public void addChildren(List<CouponFilter> children) {
        this.children.addAll(children);
    }
    
    public CouponFilter addKeyword(KeyValue keyValue) {
        keywords.add(keyValue);
        return this;
    }
    
    public CouponFilter addKeywords(List<KeyValue> keyValues) {
        keywords.addAll(keyValues);
        return this;
    }
    
    /**
     * Builds "&k1=v1&k2=v2" from the pairs in insertion order, skipping pairs with an empty key,
     * and returns "" when none remain. Values are appended as given, without URL encoding, and a
     * null value becomes the text null.
     */
    public String getKeyword() {
        String result = "";
        boolean notFirst = false;
        for(KeyValue keyValue : keywords) {
            if(!keyValue.isEmpty()) {
                // notFirst puts & only between pairs; the leading & is added once after the loop.
                if(notFirst) {
                    result += "&";
                } else {
                    notFirst = true;
                }
                result += keyValue.key() + "=" + keyValue.value();
            }
        }
        if(!TextUtils.isEmpty(result)) {
            // The leading & lets the result be appended directly after an existing query
            // parameter.
            result = "&" + result;
        }
        return result;
    }
    
    /**
     * Immutable pair created only through newInstance. A pair counts as empty, and getKeyword
     * skips it, when its key is null or "".
     */
    public static class KeyValue {
        private String key;
        private String value;
        
        private KeyValue(String key, String value) {
            this.key = key;
            this.value = value;
        }
        
        public static KeyValue newInstance(String key, String value) {
            return new KeyValue(key, value);
        }
        
        public String key() {
            return key;
        }
        
        public String value() {
            return value;
        }
        
        public boolean isEmpty() {
            return TextUtils.isEmpty(key);
        }
    }
}
