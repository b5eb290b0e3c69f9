package cn.evledex.library.database.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 简化Java文件到数据库表的名称映射，不标注的类不会进行映射操作
 * 
 * @Target 表示该注解只能放在类上
 * 
 */
@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface DbTables {

	/**
	 * 表名
	 * 
	 * @return
	 */
	public String tableName() default "";

	/**
	 * 关联的类
	 * 
	 * @return
	 */
	public Class<?> daoClass() default java.lang.Void.class;
}
