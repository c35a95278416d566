/*
 * Syncs a local directory from one HTML listing page fetched with Jsoup. Each anchor's href names
 * a file under "updater/", and its "hash" and "mtime" attributes describe the remote copy. Each
 * link is mapped to a path under the target directory. Files that are missing locally are created.
 * Existing files are downloaded again only when their local modification time is older than the
 * remote mtime, unless their name is user-specific. Every mapped path is recorded in usedFiles,
 * which deleteUnnecessaryFiles treats as the set to keep.
 */
package com.velnefen.updater.updaters;

import com.velnefen.updater.configuration.Configuration;
import com.velnefen.updater.utility.HttpUtility;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class UpdateFromUrl {

	private Configuration configuration;
	private Document doc;
	private List<String> excludes = new ArrayList<String>();
	private String baseUrlStr;
	private List<String> usedFiles = new ArrayList<String>();
	private HttpUtility httpUtility = new HttpUtility();
	private static final Logger logger = Logger.getLogger(UpdateFromUrl.class);
	
	public UpdateFromUrl(Configuration configuration) {
		this.configuration = configuration;
		this.baseUrlStr = configuration.getUrlBasedUpdater().getSourceUrl();
		excludes.add(".svn/");
	}

	public void update() throws IOException {
		
		retrieveList(baseUrlStr);
	}

	private void retrieveList(String url) throws IOException {
		logger.debug(url);	

		try {
			// timeout(0) means no timeout in Jsoup. Because HTTP error statuses are ignored, an
			// error page is parsed like a listing. Connection failures are logged and rethrown.
			doc = Jsoup.connect(url).followRedirects(true).ignoreHttpErrors(true).timeout(0).get();
		} catch (IOException e) {
			  logger.error(e.getMessage()+" "+url);
		
			e.printStackTrace();
			throw e;
		}

		URL baseURL = new URL(baseUrlStr);		
		for (Element link : doc.select("a")) {
			String remoteFileUrlStr = link.attr("href");
			if (remoteFileUrlStr.contains(".svn")) {
				continue;
			}

			if (remoteFileUrlStr.startsWith("http:")&&baseUrlStr.startsWith("https:")) {
				baseUrlStr = baseUrlStr.replace("https:", "http:");
			}

			// Every href must contain "updater/", or substring(-1) throws. Example: href
			// ".../updater/list.php/updater/lib/a.jar" gives remotePath "updater/lib/a.jar".
			String remotePath = remoteFileUrlStr.substring(remoteFileUrlStr.lastIndexOf("updater/"));
			
			remoteFileUrlStr = (baseUrlStr.endsWith("/") ? baseURL : baseURL + "/") + remotePath;
			// The replace removes every "updater/", giving "lib/a.jar". It is appended directly to
			// the target path, so the target path needs a trailing separator.
			String relativePath = remotePath.replace("updater/", "");
			// Links that would resolve above the target directory, such as "../x", are skipped and
			// are not recorded as used.
			if (hasParentSegment(relativePath)) {
				logger.error("skipping file outside target path ... " + relativePath);
				continue;
			}
			File targetFile = new File(configuration.getUrlBasedUpdater().getTargetPath() + relativePath);

			usedFiles.add(targetFile.getPath());

			if (!targetFile.getParentFile().exists()) {
				logger.debug("creating directory ... " + targetFile.getParentFile().getPath());
				targetFile.getParentFile().mkdirs();
			}

			if (targetFile.exists()) {
				String remoteHash = link.attr("hash");
				// The hashes are only logged; the decision to download is made from the
				// modification times below.
				String hash = DigestUtils.md5Hex(FileUtils.readFileToByteArray(targetFile));
				logger.debug("checking hashes... " + hash + " <-> " + remoteHash + " " + targetFile.getPath());				
			
				boolean modified = false;
				try {
				Date date = new Date(targetFile.lastModified());
				String remoteFileMtime = link.attr("mtime");
				// Parsed in the JVM's default time zone. A missing or malformed mtime throws
				// ParseException, which leaves modified false, so the local file is kept.
				Date remoteDate = new SimpleDateFormat("yyyyMMddHHmmss").parse(remoteFileMtime);
				   // Only a strictly older local file counts as modified; equal times keep it.
				   if(date.compareTo(remoteDate)<0)
				    	modified= true;
				    System.out.println(modified);
				
				} catch (ParseException e) {
					e.printStackTrace();
				}
																
			  if(!modified)continue;
				
			  // Checked only for files that already exist, so a missing user-specific file is
			  // still created.
			  if(configuration.getUserSpecificFiles().contains(targetFile.getName()))	{
					logger.debug("skip update (user specific file) "+targetFile.getPath());
					continue;
			    }
				
				logger.info("updating file ... " + targetFile.getPath());
			} else {
				logger.info("creating file ... " + targetFile.getPath());
			}

			// Download files
			if(configuration.getUrlBasedUpdater().getSourceUrl().startsWith("https:")&&remoteFileUrlStr.startsWith("http:"))
				remoteFileUrlStr = remoteFileUrlStr.replace("http:", "https:");
			
			
			
		
			 try{
				httpUtility.downloadTrust(remoteFileUrlStr.replace("updater/list.php/", ""),targetFile);
			}catch (Exception e){
				logger.error("httpUtility.downloadTrust" +e.getMessage());
				e.printStackTrace();
			}
		}
	
	}

	/**
	 * Walks the tree recursively. It descends into directories listed in usedFiles and into the
	 * target root itself, and deletes everything else. Matching is exact on File.getPath strings,
	 * so paths must be in the same form as recorded during retrieveList.
	 */
	private void deleteUnnecessaryFiles(File parent) {
		for (File file : parent.listFiles()) {
			logger.debug("checking for delete... " + file.getPath());
			if (usedFiles.contains(file.getPath())) {
				if (file.isDirectory())
					deleteUnnecessaryFiles(file);
				continue;
			} else {
				if (file.getPath().equalsIgnoreCase(configuration.getUrlBasedUpdater().getTargetPath())){
					if (file.isDirectory())
						deleteUnnecessaryFiles(file);
					continue;
				}
			}
			
			logger.debug("deleting... " + file);
			try {
				FileUtils.deleteDirectory(file);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Splits on "/" or "\" and matches whole segments only. "lib/../x" returns true, but "a..b/c"
	 * returns false.
	 */
	private static boolean hasParentSegment(String path) {
		for (String segment : path.split("[/\\\\]")) {
			if (segment.equals("..")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Only the configuration used for target paths and user-specific files changes; baseUrlStr
	 * keeps the value read in the constructor.
	 */
	public void setConfiguration(Configuration configuration) {
		this.configuration = configuration;
	}

	

}
