/*
 * A single method through which an entity supplies its insert value string.
 */
package com.taldario.android.sql;

// 可生成数据库操作语句的实体
public interface SQLGeneratableEntity {
	String insertDbValue();
}
