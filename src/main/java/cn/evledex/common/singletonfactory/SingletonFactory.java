package cn.evledex.common.singletonfactory;

/**
 * The common-package name of the library's SingletonFactory; the same instance cache.
 */
public class SingletonFactory extends cn.evledex.library.base.SingletonFactory {
}
