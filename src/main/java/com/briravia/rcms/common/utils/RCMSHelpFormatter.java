/*
 * A commons-cli HelpFormatter that writes one text block wrapped at width, indenting every line,
 * including the first, by nextLineTabStop spaces.
 */
package com.briravia.rcms.common.utils;

import java.io.PrintWriter;

import org.apache.commons.cli.HelpFormatter;

public class RCMSHelpFormatter extends HelpFormatter {
  int nextLineTabStop;
  int width;

  public RCMSHelpFormatter(int nextLineTabStop, int width) {
    this.nextLineTabStop = nextLineTabStop;
    this.width = width;
  }

  public void renderHelpLine(PrintWriter pw, String text) {
    final String padding = createPadding(nextLineTabStop);
    int pos = 0;
    do {
      // pos indexes the previous padded line, so this drops what was already written and re-pads
      // the rest.
      text = padding + text.substring(pos).trim();
      pos = findWrapPos(text, width, 0);
      // -1 means the rest fits within width; it is written without a trailing newline.
      if (pos == -1) {
        pw.append(text);
        return;
      }
      // A break found just at the end of the padding would write only spaces and loop forever on
      // the same text, so the cut is forced at width. With padding 4 and width 20, a 30-character
      // word has its first 16 characters written on the first line.
      if (text.length() > width && pos == nextLineTabStop - 1) {
        pos = width;
      }

      pw.append(rtrim(text.substring(0, pos))).append(defaultNewLine);
    } while (true);
  }
}
