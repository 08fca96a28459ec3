package com.gn.codebase.util;

import java.text.DecimalFormat;

/**
 * Class which provides different approaches to convert a raw length with bytes
 * into a formatted String, which has a proper file size unit and decimals.
 */
public class FileSizeFormatter {

    /**
     * This method provides a truncated format, e.g. 1156.2 becomes 1156
     *
     * @param length length in Bytes to be formatted
     * @return formatted String with unit and truncated digits
     */
    public static String formatSizeTruncated(long length) {
        String sizeString = "";
        // Units are binary: 1024 bytes per KB. Zero prints "0" with no unit, and negative lengths
        // land in this byte branch.
        if (length < 1024) {
            sizeString = (length == 0) ? "0" : length + " B";
        } else if (length > 1023 && length < 1048576) {
            float sizeInKB = length / (1024.f);
            // KB and MB are truncated by the int cast, for example 1,572,864 bytes is 1.5 MB and
            // prints "1 MB". Only GB keeps one decimal.
            sizeString = ((int) sizeInKB) + " KB";
        } else if (length > 1048575 && length < 1073741824) {
            float sizeInKB = length / (1024.f * 1024.f);
            sizeString = ((int) sizeInKB) + " MB";
        } else if (length > 1073741823) {
            float sizeInKB = length / (1024.f * 1024.f * 1024.f);
            // DecimalFormat uses the default locale's decimal separator and rounds half-even.
            sizeString = new DecimalFormat("#.#").format(sizeInKB) + " GB";
        }
        return sizeString;
    }

    /**
     * This method offers the possibility to choose whether the unit should be
     * displayed.
     *
     * @param length length in Bytes to be formatted
     * @param showSizeUnit shows the file size unit if true, or not if false
     * @return formatted String with optional unit
     */
    public static String formatSizeOptionalUnit(long length, boolean showSizeUnit) {
        String sizeString = "";
        if (length < 1024) {
            // Unlike the other formatters, this one puts no space between value and unit.
            sizeString = (length == 0) ? "0" : showSizeUnit ? (length + "B") : (length + "");
        } else {
            DecimalFormat df = new DecimalFormat("#.#");
            // The ranges are 1024 to 1,048,575 for KB and 1,048,576 to 1,073,741,823 for MB.
            // Anything above is GB.
            if (length > 1023 && length < 1048576) {
                float sizeInKB = (float) length / 1024.f;
                sizeString = showSizeUnit ? (df.format(sizeInKB) + "KB") : df.format(sizeInKB) + "";
            } else if (length > 1048575 && length < 1073741824) {
                float sizeInKB = (float) length / (1024 * 1024.f);
                sizeString = showSizeUnit ? (df.format(sizeInKB) + "MB") : df.format(sizeInKB) + "";
            } else if (length > 1073741823) {
                float sizeInKB = (float) length / (1024.f * 1024.f * 1024.f);
                sizeString = showSizeUnit ? (df.format(sizeInKB) + "GB") : df.format(sizeInKB) + "";
            }
        }
        return sizeString;
    }

    /**
     * This method uses a maximum of one decimal position, e.g. 1156.2.
     *
     * @param length length in Bytes to be formatted
     * @return formatted String with unit
     */
    public static String formatSizeOneDecimal(long length) {
        String sizeString = "";
        if (length < 1024) {
            sizeString = (length == 0) ? "0" : length + " B";
        } else {
            DecimalFormat df = new DecimalFormat("#.#");
            if (length > 1023 && length < 1048576) {
                // For example, 1126 bytes is 1.0996 KB, which prints "1.1 KB". A float's roughly
                // seven significant digits are enough at one decimal.
                float sizeInKB = (float) length / 1024.f;
                sizeString = df.format(sizeInKB) + " KB";
            } else if (length > 1048575 && length < 1073741824) {
                float sizeInKB = (float) length / (1024 * 1024.f);
                sizeString = df.format(sizeInKB) + " MB";
            } else if (length > 1073741823) {
                float sizeInKB = (float) length / (1024.f * 1024.f * 1024.f);
                sizeString = df.format(sizeInKB) + " GB";
            }
        }
        return sizeString;
    }

    /**
     * This method returns the file size unit fitting the given length.
     *
     * @param length length in Bytes
     * @return the unit, e.g. "KB"
     */
    public static String getSizeUnit(long length) {
        // Zero and negative lengths both return "B".
        if (length == 0) {
            return "B";
        } else if (length < 1024) {
            return "B";
        } else if (length > 1023 && length < 1048576) {
            return "KB";
        } else if (length > 1048575 && length < 1073741824) {
            return "MB";
        } else if (length > 1073741823) {
            return "GB";
        }
        return "";
    }

    /**
     * This method uses maximum two decimal positions, e.g. 1156.23
     *
     * @param length length in Bytes to be formatted
     * @return formatted String with unit
     */
    public static String formatSizeTwoDecimals(long length) {
        String sizeString = "";
        if (length < 1024) {
            // Zero prints "0 B" here, while the other formatters print a bare "0".
            sizeString = length + " B";
        } else if (length > 1023 && length < 1048576) {
            float sizeInKB = length / (1024.f);
            sizeString = new DecimalFormat("#.##").format(sizeInKB) + " KB";
        } else if (length > 1048575 && length < 1073741824) {
            float sizeInKB = length / (1024 * 1024.f);
            sizeString = new DecimalFormat("#.##").format(sizeInKB) + " MB";
        } else if (length > 1073741823) {
            float sizeInKB = length / (1024.f * 1024.f * 1024.f);
            sizeString = new DecimalFormat("#.##").format(sizeInKB) + " GB";
        }
        return sizeString;
    }

    /**
     * This method splits raw length into file size and unit.
     *
     * @param length length in Bytes to be split
     * @return FormattedSize object which holds both value and unit format
     */
    public static FormattedSize splitSize(long length) {
        if (length < 1024) {
            String value = Long.toString(length);
            return new FormattedSize(value, "B");
        }
        else if (length > 1023 && length < 1048576) {
            // For example, 1,610,612,736 bytes gives value "1.5" and unit "GB".
            float sizeInKB = length / (1024.f);
            String value = new DecimalFormat("#.##").format(sizeInKB);
            return new FormattedSize(value, "KB");
        } else if (length > 1048575 && length < 1073741824) {
            float sizeInMB = length / (1024 * 1024.f);
            String value = new DecimalFormat("#.##").format(sizeInMB);
            return new FormattedSize(value, "MB");
        } else if (length > 1073741823) {
            float sizeInGB = length / (1024.f * 1024.f * 1024.f);
            String value = new DecimalFormat("#.##").format(sizeInGB);
            return new FormattedSize(value, "GB");
        }
        return new FormattedSize("", "");
    }

    /**
     * Convert a frequency into a formatted String with at most one number after the point, and
     * an appropriate unit, such as MHz or GHz.
     *
     * @param frequency frequency to be formatted (in KHz)
     * @return a String with a formatted frequency value and appropriate unit.
     */
    public static String formatFrequency(long frequency) {
        String freqString = "";

        // Input is in KHz, and the steps are decimal (1000), not binary.
        if (frequency < 1000) {
            freqString = frequency + " KHz";
        } else {
            DecimalFormat df = new DecimalFormat("#.#");
            // Values of 1,000,000,000 KHz and above match no branch and return an empty string.
            if (frequency >= 1000 && frequency < 1000000) {
                float freq = frequency / 1000.f;
                freqString = df.format(freq) + " MHz";
            } else if (frequency >= 1000000 && frequency < 1000000000) {
                float freq = frequency / 1000000.f;
                freqString = df.format(freq) + " GHz";
            }
        }
        return freqString;
    }

    /**
     * Helper model class which stores the size value and its unit separately.
     */
    public static class FormattedSize {
        public String value;
        public String unit;

        public FormattedSize(String value, String unit) {
            this.value = value;
            this.unit = unit;
        }
    }
}
