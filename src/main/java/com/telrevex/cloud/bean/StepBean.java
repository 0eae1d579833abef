/*
 * Mutable holder whose constructor sets the title, the content and the selected flag; all three
 * stay public and can be changed later.
 */
package com.telrevex.cloud.bean;

/**
 * 通话录音步骤
 */
public class StepBean {
    public String title;
    public String content;
    public boolean isSelected;

    public StepBean(String title, String content, boolean isSelected) {
        this.title = title;
        this.content = content;
        this.isSelected = isSelected;
    }
}
