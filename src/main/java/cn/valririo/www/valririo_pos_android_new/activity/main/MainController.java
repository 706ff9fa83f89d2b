package cn.valririo.www.valririo_pos_android_new.activity.main;

/**
 * 收银主界面的控制器。本版本的 MainActivity 只声明了这个字段，界面逻辑都在 MainActivity 里，
 * 所以这里没有成员。
 */
public class MainController {
}
