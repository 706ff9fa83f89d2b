/*
 * Fixed string codes naming the channel an order came from: self-run mini app, wholesale and
 * takeaway sources, plus several outside takeaway platforms.
 */
package cn.valririo.www.vo;

public class OrderSourceConstant {

    public static final String ZIYING_MINAPP = "ZIYING_MINIAPP";

    public static final String ZIYING_WHOLESALE_WEB = "ZIYING_WHOLESALE_WEB";

    /**
     * 自营外卖
     */
    public static final String ZIYING_WAIMAI = "ZIYING_WAIMAI";

    /**
     * The wholesale codes are distinct strings, so the wholesale web, plain wholesale and valet
     * entries count as separate sources.
     */
    public static final String ZIYING_WHOLESALE = "ZIYING_WHOLESALE";

    public static final String ZIYING_WHOLESALE_VALET = "ZIYING_WHOLESALE_VALET";

    public static final String MEITUAN_WAIMAI = "MEITUAN_WAIMAI";

    public static final String ELEME_WAIMAI = "ELEME_WAIMAI";

    public static final String BAIDU_WAIMAI = "BAIDU_WAIMAI";

    public static final String KOUBEI_WAIMAI = "KOUBEI_WAIMAI";
}
