/*
 * Opens a gzip file or the first entry of a zip file as a decompressed InputStream, and the caller
 * owns closing it.
 */
package com.briravia.rcms.common.parser;

import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UnCompress {

	public static  InputStream readFile(String fullPath) throws IOException, UnSupportFileTypeException {

		if (fullPath.endsWith("gz")){
			
			FileInputStream in = new FileInputStream(fullPath);
			try {
				// If the gzip header cannot be read, the file stream is closed before the error is
				// rethrown.
				return new GZIPInputStream(in);
			} catch (IOException ex) {
				in.close();
				throw ex;
			}
			
		}else if (fullPath.endsWith("zip")){
			ZipFile zipFile = new ZipFile(fullPath);
					
					ZipEntry entry;
						while (zipFile.entries().hasMoreElements()) {
							// Only the first entry is ever returned.
							entry = zipFile.entries().nextElement();
							if (entry != null) {
								// Closing the entry stream closes the archive too.
								return new FilterInputStream(zipFile.getInputStream(entry)) {
									@Override
									public void close() throws IOException {
										zipFile.close();
									}
								};
											
							}
						}
						
					// An archive with no entries gives null instead of a stream.
					zipFile.close();
					return null;
					
		}
		else {
			// The message is the last dot-separated part of the path, or fixed text when the path
			// has no dot.
			String[] extensions = fullPath.split("\\.");
			if(extensions.length>1){
				throw new UnSupportFileTypeException(extensions[extensions.length-1]);
			}else{
				throw new UnSupportFileTypeException("Unknow file type");
			}
		}
	}

}
