/*
 * Serializable style record with an id, a picture and a name as strings, read and written through
 * plain accessors. All three start as null because no constructor sets them.
 */
package com.selmero.model;

import java.io.Serializable;

public class StyleDo implements Serializable {
    private String styleId;
    private String stylePic;
    private String styleName;

    public String getStyleId() {
        return styleId;
    }

    public void setStyleId(String styleId) {
        this.styleId = styleId;
    }

    public String getStylePic() {
        return stylePic;
    }

    public void setStylePic(String stylePic) {
        this.stylePic = stylePic;
    }

    public String getStyleName() {
        return styleName;
    }

    public void setStyleName(String styleName) {
        this.styleName = styleName;
    }
}
