package com.zaldenix.voa.activity.widget.subtitlenew;

/**
 * 字幕选句、选词的回调
 */
public interface TextPageSelectTextCallBack {
    /**
     * 长按某一句字幕时回调
     * @param currParagraph 当前段落的位置
     */
    void selectParagraph(int currParagraph);

    /**
     * 选词事件
     * @param selectedText
     */
    void selectTextEvent(String selectedText);

}
