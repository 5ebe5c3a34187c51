// Stand-in for NiceDialog's ViewConvertListener (com.othershe:NiceDialog); Java so callers may override with either nullability.
package com.othershe.nicedialog;

public interface ViewConvertListener {
    void convertView(ViewHolder holder, BaseNiceDialog dialog);
}
