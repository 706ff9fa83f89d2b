/*
 * Supplies identifier quoting and parameter placeholders to SQL building, with each method open to
 * override.
 */
package cn.garravan.valririo.sync.sqlbuilder;

/**
 * 生成 SQL 时的方言：标识符的引号和参数占位符。缺省为 SQLite：双引号，位置参数 "?"，
 * 参数按加入的顺序绑定。
 */
public class Dialect {

    public String openQuote() {
        return "\"";
    }

    public String closeQuote() {
        return "\"";
    }

    /**
     * 参数的占位符；SQLite 的位置参数不用参数名。
     */
    public String quoteParameter(String parameterName) {
        return "?";
    }

    public String quote(String identifier) {
        // Removes close-quote characters from the name so that it cannot end the quoting early:
        // a"b becomes "ab".
        return openQuote() + identifier.replace(closeQuote(), "") + closeQuote();
    }
}
