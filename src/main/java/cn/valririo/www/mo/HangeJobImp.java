package cn.valririo.www.mo;

/**
 * 调单任务的标记接口：HangJob 与 SocketHangOrder 都实现它。
 */
public interface HangeJobImp {
}
