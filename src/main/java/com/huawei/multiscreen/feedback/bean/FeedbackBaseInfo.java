/*
 * Plain holder for one feedback submission; every field is null until set.
 */
package com.huawei.multiscreen.feedback.bean;

import java.util.List;

/**
 * What the user submits as feedback: the text, a contact address and image paths.
 */
public class FeedbackBaseInfo
{
    private String content;

    private String contact;

    private List<String> images;

    public String getContent()
    {
        return content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public String getContact()
    {
        return contact;
    }

    public void setContact(String contact)
    {
        this.contact = contact;
    }

    public List<String> getImages()
    {
        return images;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list show here.
     */
    public void setImages(List<String> images)
    {
        this.images = images;
    }
}
