/*
 * Turns one stored theme colour into style resources. getThemeColor reads the colour from the
 * preference store. getMainTheme, getSettingsTheme, getNormalTheme and getDialogTheme each compare
 * it with six palette colours resolved from resources and return the matching style. setThemeColor
 * stores a new colour and, from it, the normal and dialog style ids. Matching is exact int
 * equality, so any colour outside the palette gets a fallback style.
 */
package com.gn.droidoptimizer.theme;

import android.content.Context;
import android.support.annotation.StyleRes;
import android.support.v4.content.ContextCompat;

import com.gn.codebase.core.ServiceLocator;
import com.gn.droidoptimizer.R;

public class ThemeHelper {

    public static int getThemeColor(Context context) {
        // When nothing is stored, the trash-cleaner primary colour is used, so an unset theme
        // resolves to the Cyon styles.
        return ServiceLocator.instance.getPreferenceStore().getInt("KEY_THEME", ContextCompat.getColor(context, R.color.theme_trash_cleaner_primary));
    }

    /**
     * Returns false and writes nothing when the colour equals the current one. KEY_THEME is put
     * first because getNormalTheme and getDialogTheme read the colour back through getThemeColor.
     * The normal style, not getMainTheme's, is what goes under KEY_MAIN_THEME.
     */
    public static boolean setThemeColor(Context context, int color) {
        if (getThemeColor(context) != color) {
            ServiceLocator.instance.getPreferenceStore().putInt("KEY_THEME", color);
            ServiceLocator.instance.getPreferenceStore().putInt("KEY_MAIN_THEME", getNormalTheme(context));
            ServiceLocator.instance.getPreferenceStore().putInt("KEY_DIALOG_THEME", getDialogTheme(context));

            return true;
        }

        return false;
    }

    @StyleRes
    public static int getMainTheme(Context context) {
        // Cyon is both the trash-cleaner match and the fallback for an unmatched colour. A colour
        // one bit off a palette entry, alpha included, ends up here.
        int theme = R.style.DroidOptimizerAppMainThemeCyon;
        int color = getThemeColor(context);

        // Tests run in order and the first match wins, so if two palette resources resolved to the
        // same colour, the later style could never be chosen.
        if (color == ContextCompat.getColor(context, R.color.theme_trash_cleaner_primary)) {
            // default theme
        } else if (color == ContextCompat.getColor(context, R.color.theme_app_manager_primary)) {
            theme = R.style.DroidOptimizerAppMainThemeGreen;
        } else if (color == ContextCompat.getColor(context, R.color.theme_data_monitor_primary)) {
            theme = R.style.DroidOptimizerAppMainThemeRed;
        } else if (color == ContextCompat.getColor(context, R.color.theme_droid_files_primary)) {
            theme = R.style.DroidOptimizerAppMainThemeOrange;
        } else if (color == ContextCompat.getColor(context, R.color.theme_my_droid_primary)) {
            theme = R.style.DroidOptimizerAppMainThemeGrass;
        } else if (color == ContextCompat.getColor(context, R.color.theme_memory_booster_primary)) {
            theme = R.style.DroidOptimizerAppMainThemeBlue;
        }

        return theme;
    }

    @StyleRes
    public static int getSettingsTheme(Context context) {
        // Same colour-to-style table as getMainTheme, returning the settings variant of each
        // style.
        int theme = R.style.DroidOptimizerAppSettingsThemeCyon;
        int color = getThemeColor(context);

        if (color == ContextCompat.getColor(context, R.color.theme_trash_cleaner_primary)) {
            // default theme
        } else if(color == ContextCompat.getColor(context, R.color.theme_app_manager_primary)) {
            theme = R.style.DroidOptimizerAppSettingsThemeGreen;
        } else if(color == ContextCompat.getColor(context, R.color.theme_data_monitor_primary)) {
            theme = R.style.DroidOptimizerAppSettingsThemeRed;
        } else if(color == ContextCompat.getColor(context, R.color.theme_droid_files_primary)) {
            theme = R.style.DroidOptimizerAppSettingsThemeOrange;
        } else if(color == ContextCompat.getColor(context, R.color.theme_my_droid_primary)) {
            theme = R.style.DroidOptimizerAppSettingsThemeGrass;
        } else if(color == ContextCompat.getColor(context, R.color.theme_memory_booster_primary)) {
            theme = R.style.DroidOptimizerAppSettingsThemeBlue;
        }

        return theme;
    }

    @StyleRes
    public static int getNormalTheme(Context context) {
        // Same table again for the normal styles; setThemeColor stores this result.
        int theme = R.style.DroidOptimizerAppNormalThemeCyon;
        int color = getThemeColor(context);

        if (color == ContextCompat.getColor(context, R.color.theme_trash_cleaner_primary)) {
            // default theme
        } else if (color == ContextCompat.getColor(context, R.color.theme_app_manager_primary)) {
            theme = R.style.DroidOptimizerAppNormalThemeGreen;
        } else if (color == ContextCompat.getColor(context, R.color.theme_data_monitor_primary)) {
            theme = R.style.DroidOptimizerAppNormalThemeRed;
        } else if (color == ContextCompat.getColor(context, R.color.theme_droid_files_primary)) {
            theme = R.style.DroidOptimizerAppNormalThemeOrange;
        } else if (color == ContextCompat.getColor(context, R.color.theme_my_droid_primary)) {
            theme = R.style.DroidOptimizerAppNormalThemeGrass;
        } else if (color == ContextCompat.getColor(context, R.color.theme_memory_booster_primary)) {
            theme = R.style.DroidOptimizerAppNormalThemeBlue;
        }

        return theme;
    }

    @StyleRes
    public static int getDialogTheme(Context context) {
        // Returns directly from each branch instead of keeping a default, so the trash-cleaner
        // colour maps to the Cyon dialog style explicitly.
        int color = getThemeColor(context);

        if (color == ContextCompat.getColor(context, R.color.theme_trash_cleaner_primary)) {
            return R.style.AppCompatAlertDialogStyleCyon;
        } else if (color == ContextCompat.getColor(context, R.color.theme_app_manager_primary)) {
            return R.style.AppCompatAlertDialogStyleGreen;
        } else if (color == ContextCompat.getColor(context, R.color.theme_data_monitor_primary)) {
            return R.style.AppCompatAlertDialogStyleRed;
        } else if (color == ContextCompat.getColor(context, R.color.theme_droid_files_primary)) {
            return R.style.AppCompatAlertDialogStyleOrange;
        } else if (color == ContextCompat.getColor(context, R.color.theme_my_droid_primary)) {
            return R.style.AppCompatAlertDialogStyleGrass;
        } else if (color == ContextCompat.getColor(context, R.color.theme_memory_booster_primary)) {
            return R.style.AppCompatAlertDialogStyleBlue;
        }

        // An unmatched colour returns the Cyon main-theme style, not one of the dialog styles
        // above.
        return R.style.DroidOptimizerAppMainThemeCyon;
    }
}
