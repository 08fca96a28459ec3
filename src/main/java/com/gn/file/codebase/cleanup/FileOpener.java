package com.gn.file.codebase.cleanup;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.gn.file.codebase.ResourceIds.StringRes;

import java.io.File;

public class FileOpener {

  /**
   * extension goes through equalsIgnoreCase, so it must be non-null and have no leading dot: "pdf"
   * matches, while ".pdf" falls to the unsupported branch and returns false.
   */
  public static boolean openFile(Activity activity, File file, String extension) {
    boolean opened = false;

    Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
    // Asks for the viewer to be started in a new task.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    Uri uri = Uri.fromFile(file);

    // doc
    if (extension.equalsIgnoreCase("pdf")) {
      intent.setDataAndType(uri, "application/pdf");
    } else if (extension.equalsIgnoreCase("epub")) {
      intent.setDataAndType(uri, "application/epub+zip");
    } else if (extension.equalsIgnoreCase("doc") || extension.equalsIgnoreCase("docx")) {
      intent.setDataAndType(uri, "application/msword");
    } else if (extension.equalsIgnoreCase("xls") || extension.equalsIgnoreCase("xlsx")) {
      intent.setDataAndType(uri, "application/vnd.ms-excel");
    } else if (extension.equalsIgnoreCase("ppt") || extension.equalsIgnoreCase("pptx")) {
      intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
    } else if (extension.equalsIgnoreCase("txt") || extension.equalsIgnoreCase("log")
        || extension.equalsIgnoreCase("xml")) {
      // Wildcard types let any text viewer claim these files; the image, audio and video branches
      // below do the same for their families.
      intent.setDataAndType(uri, "text/*");
    }

    // apk
    else if (extension.equalsIgnoreCase("apk")) {
      intent.setDataAndType(uri, "application/vnd.android.package-archive");
    }

    // image
    else if (extension.equalsIgnoreCase("bmp") || extension.equalsIgnoreCase("jpg")
        || extension.equalsIgnoreCase("jpeg") || extension.equalsIgnoreCase("png")) {
      intent.setDataAndType(uri, "image/*");
    }

    // music
    else if (extension.equalsIgnoreCase("wma") || extension.equalsIgnoreCase("mp3")
        || extension.equalsIgnoreCase("wav") || extension.equalsIgnoreCase("mid")) {
      intent.setDataAndType(uri, "audio/*");
    }

    // video
    else if (extension.equalsIgnoreCase("mp4") || extension.equalsIgnoreCase("avi")
        || extension.equalsIgnoreCase("m4a") || extension.equalsIgnoreCase("ota")
        || extension.equalsIgnoreCase("ogm") || extension.equalsIgnoreCase("3gp")
        || extension.equalsIgnoreCase("wmv") || extension.equalsIgnoreCase("rmvb")
        || extension.equalsIgnoreCase("mkv") || extension.equalsIgnoreCase("mov")) {
      intent.setDataAndType(uri, "video/*");
    } else if (extension.equalsIgnoreCase("html")) {
      intent.setDataAndType(Uri.fromFile(file), "text/html");
    } else {
      // Unsupported extension: returns false without trying to launch anything.
      Toast.makeText(activity, StringRes.not_open_file, Toast.LENGTH_SHORT).show();
      return opened;
    }

    if (intent != null) {
      try {
        // Throws, e.g. ActivityNotFoundException, when no installed app handles the type; the
        // catch turns that into a toast and a false result.
        activity.startActivity(intent);
        opened = true;
      } catch (Exception e) {
        Toast.makeText(activity, StringRes.not_open_file, Toast.LENGTH_SHORT).show();
      }
    }
    return opened;
  }
}
