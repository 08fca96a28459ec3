/*
 * Groups the copied resource ids by kind into the nested classes StringRes, DrawableRes and
 * DimenRes, each field named exactly like the R field it holds, so a lookup reads as
 * ResourceIds.DrawableRes.ic_file_pdf instead of R.drawable.ic_file_pdf.
 */
package com.gn.file.codebase;

/**
 * Each field copies the matching field of R, in the style of the other resource holders, with only
 * the resources the file helpers use.
 */
public final class ResourceIds {

    /**
     * String ids; only the message for a file that cannot be opened.
     */
    public final static class StringRes {
        public final static int not_open_file = R.string.not_open_file;
    }

    /**
     * File type icons: a generic file icon, a folder icon, and one icon each for archive, package,
     * audio, video, image, document, spreadsheet, slide, text and markup formats.
     */
    public final static class DrawableRes {
        public final static int ic_file = R.drawable.ic_file;
        public final static int ic_file_7zip = R.drawable.ic_file_7zip;
        public final static int ic_file_apk = R.drawable.ic_file_apk;
        public final static int ic_file_audio = R.drawable.ic_file_audio;
        public final static int ic_file_epub = R.drawable.ic_file_epub;
        public final static int ic_file_folder = R.drawable.ic_file_folder;
        public final static int ic_file_html = R.drawable.ic_file_html;
        public final static int ic_file_image = R.drawable.ic_file_image;
        public final static int ic_file_pdf = R.drawable.ic_file_pdf;
        public final static int ic_file_ppt = R.drawable.ic_file_ppt;
        public final static int ic_file_txt = R.drawable.ic_file_txt;
        public final static int ic_file_video = R.drawable.ic_file_video;
        public final static int ic_file_winrar = R.drawable.ic_file_winrar;
        public final static int ic_file_winzip = R.drawable.ic_file_winzip;
        public final static int ic_file_word = R.drawable.ic_file_word;
        public final static int ic_file_xls = R.drawable.ic_file_xls;
        public final static int ic_file_xml = R.drawable.ic_file_xml;
    }

    /**
     * Dimension id for the size of list item icons.
     */
    public final static class DimenRes {
        public final static int list_item_app_icon_size = R.dimen.list_item_app_icon_size;
    }
}
