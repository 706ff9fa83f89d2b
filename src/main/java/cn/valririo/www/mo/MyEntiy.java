/*
 * Empty class with no fields or methods, so it carries no state.
 */
package cn.valririo.www.mo;

public class MyEntiy {

}
