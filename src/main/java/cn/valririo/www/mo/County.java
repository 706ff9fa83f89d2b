/*
 * Leaf Area with no fields of its own, only the inherited name.
 */
package cn.valririo.www.mo;

public class County extends Area {

}
