/*
 * Serializable wrapper around a list of AiResult; the list is stored and returned by reference and
 * stays null until setResult is called.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

public class AiDetect implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<AiResult> result;

    public AiDetect() {
    }

    public List<AiResult> getResult() {
        return result;
    }

    public void setResult(List<AiResult> result) {
        this.result = result;
    }
}
