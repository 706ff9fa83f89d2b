package cn.valririo.www.http;

/**
 * 旧名称，同ApiUrlConfig
 */
public class ApiConfig extends ApiUrlConfig {
}
