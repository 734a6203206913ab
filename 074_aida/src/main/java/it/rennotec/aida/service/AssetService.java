/*
 * Downloads a file over HTTP, named by an auth value, into the download folder or a temp file. It
 * then makes sure the file exists and widens its read permissions. Each call runs in a fixed
 * order: build the URL, pick and clear the target file, stream the response body into it, check
 * it, then set POSIX permissions or, on other file systems, an ACL entry. The endpoints and folder
 * come from the injected AppConfig, and the request goes through the injected RestTemplate.
 */
package it.rennotec.aida.service;

import it.rennotec.aida.conf.AppConfig;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.AclEntry;
import java.nio.file.attribute.AclEntryPermission;
import java.nio.file.attribute.AclEntryType;
import java.nio.file.attribute.AclFileAttributeView;
import java.nio.file.attribute.PosixFilePermissions;
import java.nio.file.attribute.UserPrincipal;
import java.nio.file.attribute.UserPrincipalNotFoundException;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.client.ClientHttpRequest;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RequestCallback;
import org.springframework.web.client.ResponseExtractor;
import org.springframework.web.client.RestTemplate;

@Service
public class AssetService {

	private static final Logger logger = LoggerFactory.getLogger(AssetService.class);

	private final AppConfig appConfig;

	private final RestTemplate restTemplate;

	/**
	 * Shortcut that always asks for a PDF.
	 */
	protected File downloadFile(String auth) throws IOException {
		return downloadFile(auth, "pdf");
	}

	protected File downloadFile(String auth, String fileType) throws IOException {
		String url;
		// The match is exact and case-sensitive. "PDF" takes the download endpoint, so "DOCX" with
		// auth "abc" gives downloadEndpoint/docx/abc and the extension ".docx". A null fileType
		// throws a NullPointerException.
		if (fileType.equals("pdf")) {
			// PDF files come from the asset endpoint
			url = appConfig.getAssetEndpoint() + "/" + auth;
		} else {
			// Other file types come from the download endpoint, with the type in the path
			url = appConfig.getDownloadEndpoint() + "/" + fileType.toLowerCase() + "/" + auth;
		}

		String extension = "." + fileType.toLowerCase();
		
		File downloadFile;
		if (StringUtils.isBlank(appConfig.getDownloadFolder())) {
			// createTempFile makes an empty file on disk, which is why it is deleted just below.
			downloadFile = File.createTempFile("outputJob", extension);
		} else {
			File folder = new File(appConfig.getDownloadFolder());
			downloadFile = new File(folder, "outputJob_" + System.currentTimeMillis() + extension);
		}

		File file = downloadFile;

		// Files.copy without REPLACE_EXISTING throws FileAlreadyExistsException if the target
		// exists, so the file must be absent before copying.
		FileUtils.deleteQuietly(file);

		logger.trace("Will use download file {} from {}", downloadFile.getPath(), url);

		try {
			RequestCallback requestCallback = (ClientHttpRequest clientHttpRequest) -> {
				// Accepts a binary stream but also any media type.
				clientHttpRequest.getHeaders().setAccept(
						Arrays.asList(MediaType.APPLICATION_OCTET_STREAM, MediaType.ALL));
			};
			ResponseExtractor<Void> responseExtractor = (ClientHttpResponse response) -> {
				// Streams the body straight to disk rather than holding it in memory.
				Files.copy(response.getBody(), file.toPath());
				return null;
			};
			// With the default error handler, a non-2xx response throws HttpStatusCodeException.
			// Connection failures throw other exceptions that are not caught here.
			restTemplate.execute(url, HttpMethod.GET, requestCallback, responseExtractor);
		} catch (HttpStatusCodeException e) {
			HttpStatus statusCode = e.getStatusCode();
			// 504 and 503 are logged as warnings; every other status is logged as an error.
			if (statusCode == HttpStatus.GATEWAY_TIMEOUT || statusCode == HttpStatus.SERVICE_UNAVAILABLE) {
				logger.warn("Client returned HTTP error " + statusCode + " for " + url);
			} else {
				logger.error("Client returned HTTP error " + statusCode + " for " + url);
			}
			// Removing any partial file makes the check below throw, so an HTTP error always ends
			// in an IOException.
			FileUtils.deleteQuietly(file);
		}

		// Also fails if nothing was written to the target, for example when the folder could not
		// be written to.
		if(!downloadFile.isFile()) {
			throw new IOException("Cannot read downloaded file, check permissions for " + downloadFile.getParent());
		}

		/*
		 * Make the downloaded file readable by all users, also when AIDA Link
		 * is running as a BUILTIN user
		 */		
		Path path = downloadFile.toPath();
		Set<String> supportedAttr = path.getFileSystem().supportedFileAttributeViews();
		if(supportedAttr.contains("posix")) {
			// Use posix permissions to grant read rights to all users
			logger.trace("Setting posix permission to read all");
			// Sets read-only for owner, group and others, which also removes the owner's write
			// permission.
			Files.setPosixFilePermissions(path, PosixFilePermissions.fromString("r--r--r--"));
		} else {
			// Use ACL file view otherwise
			AclFileAttributeView view = Files.getFileAttributeView(path, AclFileAttributeView.class);
			UserPrincipal owner = view.getOwner();
			logger.trace("Current owner: {}", owner.getName());
			// The Everyone entry is added only when the owner name starts with BUILTIN; for other
			// owners the ACL is left unchanged.
			if(owner.getName().startsWith("BUILTIN")) {
				logger.trace("AIDA Link is running as BUILTIN user, adding permission to Everyone...");
				String EVERYONE_USER_ID = "everyone";
				UserPrincipal everyone = null;
		
				try {
					everyone = path.getFileSystem().getUserPrincipalLookupService().lookupPrincipalByGroupName(EVERYONE_USER_ID);
			
					AclEntry entry = AclEntry.newBuilder().setType(AclEntryType.ALLOW)
							.setPrincipal(everyone)
							.setPermissions(AclEntryPermission.READ_DATA, AclEntryPermission.READ_ATTRIBUTES,
									AclEntryPermission.READ_NAMED_ATTRS, AclEntryPermission.READ_ACL,
									AclEntryPermission.SYNCHRONIZE)
							.build();
					List<AclEntry> aclList = view.getAcl();
					// Putting the ALLOW entry at index 0 places it ahead of all existing entries.
					aclList.add(0, entry);
					// setAcl replaces the whole ACL with the modified list.
					view.setAcl(aclList);
				} catch(UserPrincipalNotFoundException e) {
					// A missing group only logs a warning; the file is still returned without the
					// extra entry.
					logger.warn("Cannot find UserPrincipal '{}', won't set advanced permissions, looked for '{}'", EVERYONE_USER_ID, EVERYONE_USER_ID);
				}
			}
		}

		return downloadFile;
	}

	/**
	 * Both dependencies are passed in by Spring through this constructor.
	 */
	public AssetService(final AppConfig appConfig, final RestTemplate restTemplate) {
		this.appConfig = appConfig;
		this.restTemplate = restTemplate;
	}

}
