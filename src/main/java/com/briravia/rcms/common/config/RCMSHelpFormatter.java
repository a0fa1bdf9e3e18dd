/*
 * Extends the commons-cli HelpFormatter to print one help text wrapped at its own width, with
 * every line, the first included, indented by nextLineTabStop spaces.
 */
package com.briravia.rcms.common.config;

import java.io.PrintWriter;

import org.apache.commons.cli.HelpFormatter;

public class RCMSHelpFormatter extends HelpFormatter{
    int nextLineTabStop;
    int width;
	public RCMSHelpFormatter(int nextLineTabStop, int width){
		this.nextLineTabStop = nextLineTabStop;
		this.width = width;
	}
	
	public void renderHelpLine(PrintWriter pw, String text){
			String padding = createPadding(nextLineTabStop);
		
	        int pos = 0;
	
	        while (true){
	        	text = padding + text.substring(pos).trim();
	            pos = findWrapPos(text, width, 0);
	
	           // findWrapPos gives -1 once the rest fits, so the last piece is written with no
	           // trailing newline.
	           if (pos == -1){
	        		   pw.append(text);
		           return;
	            	}
	
	            // A break at the end of the padding means no space in the text fits within width;
	            // cutting hard at width keeps the loop advancing.
	            if(text.length() > width && pos == nextLineTabStop - 1) {
	            	pos = width;
	            }
	            
	            pw.append(rtrim(text.substring(0, pos))).append(defaultNewLine);

	        }		
	}	
}
