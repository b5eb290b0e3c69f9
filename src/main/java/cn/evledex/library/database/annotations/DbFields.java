package cn.evledex.library.database.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 简化Java文件到数据库字段的名称映射，不标注的字段不会进行映射操作
 * 
 * @Target 表示该注解只能放在字段上
 * @Retention(RetentionPolicy.RUNTIME) 表示该注解在运行时使用
 * 
 * 
 * 
 */
@Target({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface DbFields {
	/**
	 * 插入表的字段名
	 * 
	 * @return
	 */
	public String columnName() default "";

	/**
	 * 是否为数据库主键, 唯一，自增
	 * 
	 * @return
	 */
	public String autoIncrement() default "";

}
