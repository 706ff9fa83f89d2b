package cn.valririo.www.http.request;

/**
 * 旧名称，同RequestHelper
 */
public class ApiRequester extends RequestHelper {
}
