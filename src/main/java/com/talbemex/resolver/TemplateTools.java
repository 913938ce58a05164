/*
 * Fetches rich-payoff templates into the app's files area under Templates/<id>/<version> and
 * copies bundled library assets to Templates/libs. getTemplate checks that the ID and version stay
 * inside the store, then reuses an installed version that has index.html. Otherwise it deletes
 * every version of that template, downloads the zip into the cache directory, unpacks it and
 * checks again for index.html. Results go back to the ResolverServiceHandler: the payoff path is
 * set and a got-template message sent, or an error message carrying the container is sent. The
 * thread's interrupt flag is checked between steps, and an interrupt ends the work without sending
 * any message.
 */
package com.talbemex.resolver;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** @hide */
//TODO: Does this handle a template folder that has already been loaded, but no template folder?
class TemplateTools {

	private static String TAG = "DiscoverTemplates";


	/**
	 * Streams the URL body into outputFile with 8-second connect and read timeouts. It returns
	 * false on any listed exception or on interruption, and only the interrupt path deletes the
	 * partial file.
	 */
	private static boolean downloadTemplate(ResolverServiceHandler handler, String location, String outputFile) {

		Log.v(TAG, "Downloading template++");
		Logger.getInstance().startTemplateDL();
		try {
			FileOutputStream outStream = new FileOutputStream(outputFile);
			byte[] buf = new byte[4096];

			URL url = new URL(location);
			HttpURLConnection connection = (HttpURLConnection)url.openConnection();
			connection.setDoInput(true);
			connection.setConnectTimeout( 8000 );
			connection.setReadTimeout( 8000 );
			connection.connect();
			InputStream inputStream = connection.getInputStream();

			int bytesRead = 0;
			int fileSize = 0;
			
			while ( (bytesRead = inputStream.read(buf)) != -1  ) {
				
				// Check if the thread has been interrupted
				if( Thread.currentThread().isInterrupted() ) {						
					
					inputStream.close();					
					outStream.close();				
					deleteFile(outputFile);
					return false;
				}
				
				
				outStream.write(buf, 0, bytesRead);
				fileSize += bytesRead;

				float progress = -1;
				// A content length of -1 means the server gave no size, so progress stays -1;
				// otherwise 4096 of 16384 bytes gives 25.0 percent.
				if (connection.getContentLength() != -1) {
					progress = (((float)fileSize/(float)connection.getContentLength())*100);
				}
				// One progress message is sent per chunk read, carrying the float as the message
				// object.
				handler.sendMessage(handler.obtainMessage(MessageID.resolverthreadhandler_templateprogress_message, progress));

			}


			Log.v(TAG, "Template downloaded: " + fileSize + " bytes");
			inputStream.close();
			outStream.flush();
			outStream.close();
			Logger.getInstance().endTemplateDL();
			Log.v(TAG, "Downloading template--");			
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

	}

	// Guards against zip entries and template names that lead outside of the target folder
	private static boolean isInsideDirectory(String directory, File file) throws IOException {
		// The trailing separator stops "/files/Templates" from accepting a sibling such as
		// "/files/TemplatesOld". Canonical paths resolve ".." segments, so "../x" fails the prefix
		// test, and so does the directory itself.
		String base = new File(directory).getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * With justFolders true only directory entries are created; otherwise only file entries are
	 * written. Entries that resolve outside the target are skipped and not counted, so a zip whose
	 * entries are all skipped, or an empty zip, returns false.
	 */
	private static boolean unzip(String _zipFile, String _targetLocation, boolean justFolders) {

		boolean zipSuccess = false;

		try {
			FileInputStream fin = new FileInputStream(_zipFile);
			ZipInputStream zin = new ZipInputStream(new BufferedInputStream(fin));
			ZipEntry ze = null;
			int totalFiles = 0;

			while ((ze = zin.getNextEntry()) != null) {

				if(justFolders){
					if(ze.isDirectory()){
						File dir = new File(_targetLocation, ze.getName());
						if (!isInsideDirectory(_targetLocation, dir)) {
							Log.w(TAG, "Skipping zip entry outside of template folder");
							continue;
						}
						// mkdirs returns false when the directory already exists, so a repeated
						// directory entry makes this pass return false.
						boolean success = dir.mkdirs();
						if (!success) {
							Log.e(TAG, "Could not create directory while unzipping template");
							fin.close();
							zin.close();
							return false;
						} else {
							totalFiles++;
						}

					}
				} else if (!ze.isDirectory()) {
					String entryName = _targetLocation+File.separator+ze.getName();
					File file = new File(entryName);
					if (!isInsideDirectory(_targetLocation, file)) {
						Log.w(TAG, "Skipping zip entry outside of template folder");
						continue;
					}
					// Parents are created here because a file entry may appear without, or before,
					// a directory entry for its folder.
					File parent = file.getParentFile();
					if (parent != null) {
						parent.mkdirs();
					}
					FileOutputStream fout = new FileOutputStream(_targetLocation+File.separator+ze.getName());
					byte[] buffer = new byte[4096];
					int len = 0;
					while( (len = zin.read(buffer)) != -1 ) {
						fout.write(buffer,0,len);
					}

					fout.close();
					totalFiles++;
				}				
			}

			zin.close();
			fin.close();

			if( totalFiles != 0 ) {
				// We unzipped something.
				zipSuccess = true;
			}

		} catch(FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch(IOException e) {
			e.printStackTrace();
			return false;
		}

		return zipSuccess;
	}

	/**
	 * The folder pass result is not checked; success depends only on the file pass. The zip is
	 * deleted in both branches, so a failed unpack must be downloaded again.
	 */
	private static boolean unzipTemplate(String zipFileLocation, String targetlocation){
		Log.v(TAG, "Unzip template++");
		Logger.getInstance().startTemplateUnzip();
		boolean unzip = false;
		unzip(zipFileLocation, targetlocation, true);
		boolean result = unzip(zipFileLocation, targetlocation, false);

		if (!result) {
			deleteFile(zipFileLocation);
		} else {
			deleteFile(zipFileLocation);
			Logger.getInstance().endTemplateUnzip();
			Log.v(TAG, "Unzip template--");
			unzip = true;
		}

		return unzip;			

	}

	/**
	 * Children are removed depth-first because File.delete only removes empty directories. The
	 * return value is only the result of deleting the top file, which is false when it never
	 * existed.
	 */
	private static boolean deleteRecursively(File file) {
		if( file.exists() )
		{
			File[] files = file.listFiles();
			if(files!=null) {
				for(int i=0; i<files.length; i++)
				{
					if(files[i].isDirectory()) {
						deleteRecursively(files[i]);
					} else {
						files[i].delete();
					}
				}
			}
		}

		return(file.delete());		
	}

    private static boolean fileExists(String filename) {
    	return new File(filename).exists();
    }
    
	/**
	 * A missing file is a no-op, and the result of delete is not reported.
	 */
	private static void deleteFile(String filename) {
		File file = new File(filename);

		if (file.exists()) { 
			file.delete();
		}
	}

	/**
	 * For cache "/c", ID "t1" and version "2" this gives "/c/t1_2.zip". getTemplate builds this
	 * path three times, so all calls must pass the same arguments.
	 */
	private static String constructZipFilePath ( String cacheDir, String ID, String version )
	{
		return cacheDir + File.separator + ID + "_" + version + ".zip";
	}
	static void getTemplate(Context context, ResolverServiceHandler handler, PayoffContainer container) {

		boolean success;
		String templateID = container.getRichPayoff().getID();
		String templateVersion = container.getRichPayoff().getVersion();

		// The version folder sits inside the template ID folder, so deleting templateDirectory
		// removes every installed version of the template.
		File versionDirectory = new File(context.getFilesDir().toString() + File.separator + "Templates" + File.separator + templateID + File.separator + templateVersion);
		File templateDirectory = new File(context.getFilesDir().toString() + File.separator + "Templates" + File.separator + templateID);

		try {
			String templatesRoot = context.getFilesDir().toString() + File.separator + "Templates";
			File zipFile = new File(constructZipFilePath(context.getCacheDir().toString(), templateID, templateVersion));
			// Rejects an ID or version, such as "..", that would put the template, version or zip
			// path outside its root, and reports it as a download error.
			if (!isInsideDirectory(templatesRoot, templateDirectory)
					|| !isInsideDirectory(templateDirectory.toString(), versionDirectory)
					|| !isInsideDirectory(context.getCacheDir().toString(), zipFile)) {
				Log.e(TAG, "Template ID or version does not name a folder inside the template store");
				handler.sendMessage(handler.obtainMessage(MessageID.resolverthreadhandler_templatedl_error_message, container));
				return;
			}
		} catch (IOException e) {
			e.printStackTrace();
			handler.sendMessage(handler.obtainMessage(MessageID.resolverthreadhandler_templatedl_error_message, container));
			return;
		}

		// See if this template version is already stored locally
		if( versionDirectory.exists() ) {
			// A version folder without index.html is not reused; control falls through to delete
			// it and download again.
			if( fileExists(versionDirectory.toString() + File.separator + "index.html") ) {
				container.getRichPayoff().setPath(versionDirectory.toString() + File.separator + "index.html");
				Log.v(TAG, "Template already exists, not downloading");
				
				container.getRichPayoff().setPath(versionDirectory.toString() + File.separator + "index.html");
				handler.syncSend(handler.obtainMessage(MessageID.templatetoolshandler_got_template_message, container));
				return;
			} else {
				// Might be good to delete all files here
				Log.v(TAG, "Could not find index.html in template although folder structure exists");
			}
		}
		
		// Get rid of the old folder, if there is one
		if( templateDirectory.exists() ) {
			// Recursively delete old templates
			Log.v(TAG, "Deleting old templates++ " + System.currentTimeMillis());
			// This also removes a stale version folder left without index.html, which is why
			// versionDirectory is recreated right after.
			deleteRecursively(templateDirectory);
			Log.v(TAG, "Deleting old templates--" + System.currentTimeMillis());			
		} 

		// TODO: Check zip file length?

		// Make the destination directory
		versionDirectory.mkdirs();

		// The zip is staged in the cache directory, while the unpacked template goes under the
		// files directory.
		String targetlocation = context.getCacheDir().toString();

		// On interrupt no message is sent, so the handler gets neither success nor error for this
		// container.
		if( Thread.currentThread().isInterrupted()) {
			// The thread has been interrupted, so we are probably shutting down
			Log.v(TAG, "Thread interrupted, shutting down");
		} else {
			
			success = downloadTemplate(handler, container.getRichPayoff().getLocation(),constructZipFilePath(targetlocation, templateID, templateVersion));

			if (!success) {
				Log.e(TAG, "Template download failed");
				handler.sendMessage(handler.obtainMessage(MessageID.resolverthreadhandler_templatedl_error_message, container));
			} else {
				if( Thread.currentThread().isInterrupted()) {
					// The thread has been interrupted, so we are probably shutting down
					Log.v(TAG, "Thread interrupted, shutting down");
				} else {
					// Don't need to worry about deleting this file, it's done inside unzipTemplate
					success = unzipTemplate(constructZipFilePath(targetlocation, templateID, templateVersion), versionDirectory.toString());
					if (!success) {
						Log.e(TAG, "Template unzip failed");
						handler.sendMessage(handler.obtainMessage(MessageID.resolverthreadhandler_templatedl_error_message, container));
					} else {
						if( Thread.currentThread().isInterrupted()) {
							// The thread has been interrupted, so we are probably shutting down
							Log.v(TAG, "Thread interrupted, shutting down");
						} else {
							// Check to see if the template files exist
							if( fileExists(versionDirectory.toString() + File.separator + "index.html") ) {
								// Set path for the rich payoff
								container.getRichPayoff().setPath(versionDirectory.toString() + File.separator + "index.html");
								handler.syncSend(handler.obtainMessage(MessageID.templatetoolshandler_got_template_message, container));
								
							} else {
								// There is no index.html in this directory.
								Log.w(TAG, "Could not find index.html in template.  Deleting template folder.");
								// The whole ID folder is removed so the next request for this
								// template downloads it again instead of finding an empty version
								// folder.
								deleteRecursively(templateDirectory);
								handler.sendMessage(handler.obtainMessage(MessageID.resolverthreadhandler_templatedl_error_message, container));
							}

						}

					}
				}
			}
		}
	}

	/**
	 * Copies each name listed under the "libs" asset folder into Templates/libs, overwriting files
	 * of the same name; any IOException propagates to the caller.
	 */
	static void copyTemplateLibs(Context context) throws IOException {

		Log.v(TAG, "Copy template libs++");
		String targetlocation = context.getFilesDir().toString() + File.separator + "Templates" + File.separator + "libs";

		File targetFile = new File(targetlocation);
		if (!targetFile.exists()) {
			targetFile.mkdirs();
		}
		InputStream inputStream;

		String assetName = "libs";
		String[] fnames = context.getAssets().list(assetName);

		for (int i = 0; i < fnames.length; i++) {

			String name = assetName + File.separator + fnames[i];
			inputStream = context.getAssets().open(name); 
			FileOutputStream outStream = new FileOutputStream(targetlocation + File.separator + fnames[i]);
			byte[] buf = new byte[4096];

			int bytesRead = 0;
			// InputStream.read with a non-empty buffer returns -1 at end of stream, never 0, so
			// this test ends the loop there as a check for -1 would.
			while ((bytesRead = inputStream.read(buf)) > 0) {
				outStream.write(buf, 0, bytesRead);
			}

			inputStream.close();
			outStream.flush();
			outStream.close();
		}
		Log.v(TAG, "Copy template libs--");

	}
}
