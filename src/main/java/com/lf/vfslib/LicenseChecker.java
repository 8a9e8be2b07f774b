/*
 * Decides whether a library license permits using a given file provider. The constructor inflates
 * embedded key material into licenseProperties. loadConfig then decodes, unzips and AES-decrypts a
 * supplied license file, flattens its XML into path-keyed properties, and accepts it only if its
 * SHA-512 signature matches. checkLicense relies on a license having been accepted: it runs
 * validate's date and version checks, matches the provider class against the licensed edition, and
 * asks the registry for a trial check on evaluation licenses. Every type and edition query reads
 * the shared license field, which stays null until a license is accepted.
 */
package com.lf.vfslib;

import com.lf.commons.text.StreamText;
import com.lf.commons.io.ByteDecoder;
import com.lf.commons.io.FileArrays;
import com.lf.commons.statusreport.DateUtils;
import com.lf.commons.statusreport.DesktopUtils;
import com.lf.commons.statusreport.StringTools;
import com.lf.vfslib.dropbox.DropboxFileProvider;
import com.lf.vfslib.core.VfsLib;
import com.lf.vfslib.gdrive.DriveFileProvider;
import com.lf.vfslib.s3.S3FileProvider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.logging.Level;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

class LicenseChecker {

	/**
	 * License type names; getLicenseType returns the stored type only when it equals one of these
	 * five exactly, so any other value reads as no type at all.
	 */
	private static final String EVALUATION_LICENSE = "Evaluation License";
	
	private static final String SINGLE_USER_LICENSE = "Single-User License";
	
	private static final String SINGLE_MACHINE_LICENSE = "Single-Machine License";
	
	private static final String FLOATING_LICENSE = "Floating License";
	
	private static final String SITE_LICENSE = "Site License";
	
	/**
	 * Edition names are matched exactly against the product type field; the enterprise edition
	 * unlocks every provider checked in checkLicense.
	 */
	private static final String DROPBOX_EDITION = "Dropbox Edition";
	
	private static final String GOOGLE_DRIVE_EDITION = "Google Drive Edition";
	
	private static final String S3_EDITION = "Amazon S3 Edition";
	
	private static final String ENTERPRISE_EDITION = "Enterprise Edition";
	
	/**
	 * Key material inflated in the constructor; loadConfig reads the AES key from its "cr" entry
	 * and the signature digest input from its "sp" entry.
	 */
	private LicenseProperties licenseProperties;
	
	/**
	 * Flattened license fields keyed by XML element path, set by loadConfig and reset to null
	 * whenever loading or verification fails.
	 */
	private Properties license;
	
	final VfsProviderRegistry registry;
	
	public LicenseChecker(final VfsProviderRegistry registry) {
		this.registry = registry;
		this.licenseProperties = null;
		this.license = null;
		// Created before the try so it exists, possibly empty, even if decoding or inflating
		// throws; loadConfig then fails on the missing entries and returns false.
		this.licenseProperties = new LicenseProperties(registry);
		
		try {
			final String encoded = "eJxdVrcK7VqSzR+8f3jDhKKRd8EN5M2R9xKdyB157/X1c2g6mgqroGAvU3v97//8U475VDRj9Udxz\nX9RFE7/C/7HH5tfs/xH2PJ0Lre///r7r23+M9hSw4rKy76XwzI8HGdmOLVfXqYkWw3ntQCJ0LmmaE\nnalW35h0lyIhaCmDygdTzp29H4+otZXjtHHqqJxPhBdGIQFNKcQR6UrxMBM1Uq16bBn6NTaWoAp7d\n8ZVkrRrSi8JAQunnaHuCIBFXJHwxdrrkZos+TIbhYYbiaxcN02FB3+Sd+UJqcszrRUc7FVai+ipf2\nJVh91bve9oxvwLCZo+qKz4PoJwsLhvea9h2O7g0misvh/h6e0aS20Pcg4cuIcdCFTToyC6V5HVVUY\nQQ3K9PHVkf0bxrWTB81pTayEbKa3VeuFzAVkNExhfG0vuw5ZHtc4nOepP6L89v4DnKm7S3gg52dta\nCz9TCLU3iwbxUS9oMVJ8jBKTGSpK9bS8xKtHjBhy0DXoqj4xhRJ1kSQkfLcWahIXjd8D7xjsdNN1e\nFqGSt8q3gPsrRCnavs5FpxM2FHtwOuh//fWgN/rjGKxqW9Lk/b7vO/WoWENM4dQa7+YEUriC09TnW\nSSzEjSiM25S+q+wN6MdWnjd//GAzzmmh3RJ+Vtcjhpm6HWn4yK71gNfJXqourvYTdInnSX2j8MJhN\nDimiEafj0mfNwxVDMmb/WZa9N9ex25J2L9JiA9JeL/aYJyZRyiJbXuCrTCq7XN+q8sWE6rMf0rJmC\nvW2KtSmWuSRFtROHtiWTZmmYrhJFtguKqzT+DtgRrpsxq4u4pLmTlWChjEvSdWev4zAfUJSELVsi3\nFTDryrkD3RqMpXxIznbMUB9WImeXWHrau/1f/NsdwFCXf8XHfgcY8G7WGOkns8YIAGGTzVyUvnOnK\nnRT+tip9GQSgt9QQuJ1ZJlK2QWDye8kJjK+9WlXyjsPNDJCq68OP8LidPyd0gUoxtPOG6614bqqvt\np4ezzuuSSb+wfdElV2OQIP89umb0qD9pc125cWp/a7jXRaY5ea81p/cnrEgi4mkzGTUROWzsdP43h\nsdcJxoPX8/yyTTJC2rPV209FHr8qlw4/hwuz1GvloqkLXhBdwhj9nEGBFke4vepfyjW1Qbq+pCuJI\ndw0Q7lW+s8cn3LEMZe39GTG+DmDfMjSJ7LEolDZnvswQw7iOimk+TOJZoOCG936Q35HYjRBZLSBak\np7vw6A6XlTTc87jAFjXOVlz2AAJi0DEYCjIOt74hR37mFXTk6VPmUEUDdoQqYeP4KWv5cPB4GBM1X\nvm4zVfcwzS5R02fxFZsxAChpZwilJ4TGp/0+Dl/QFzivtRjRFZIczyYSDFC9TMHPVxMV7U4GBQXzw\na9YLrArzbAO7dypUu/uoif9/CBIIyF/kCa8AEsjmwOh5Ws6Dt/hOzKvtKY2dO+WgPIOB8fBpW6Tvd\nRMyvptBvRm0itYczFP37WQoAvJFUPFE0OnY9c31sClKCnOHHjbPJO6MYERl+4wCffdE1d5snfwuEo\ni3wtr8a0oWtDKzTm+b0wpuCq4GwUzX6sbs9/uC5nyTL9D8HxI8hAutrTF9buJnXK3KpDyzR2Zsmos\nF2zbXXOx0KOYMfaBjVpjPeLEAWd2ojpVtdD0cKKjtpxAk5n9oJ5q/NQaW6lQLKtqf9ymO4qIjhxN3\nDDYfeJ4uIZw1XaGI2REqqua7ctFGW/8AKwRANulPTLZF4sVxJ/P9i+Uac7n1Jx+BHC37zdDU8b25u\nvuBkC1BEu6bqltf08mOGQ9t6F21dz8oqMy9asgEdwt099P/fJ/h4ClkqNt/VgQqvGgM/0QvVx2HQp\nIIpwxwspAJ4ZeOYsOCas7rVCSuxUvzAE1fHpmdhSXsUrIEv+JbkMREWDYEn6DtVUjqLyhui6ETpBY\ngWOYTqR6f9zGzjpuv7f3aHmuOIy1nVUW1VO4IATMpfmzcgpAMWhrygwgy164Wb3lXaG16ffo4E7r/\nZ2bDpd//4rX//8vskQtPQWk8P0WOe5mRMj2iutCwKEk0s/XQQDVfNszVlfv6mhD3udV6PFqYwwdNT\nqbcRNp/PYwBbG4un7gyXU3QnbeNrRXnydd+Iu5CZGQ2AXAXvM40zGK1V0GU9v0ZfCtIYnnu4Q6knA\nVh3nC0DzUGZWRqw/4fuT53fRoFZrCyte9D22Mb/zt7Ixgn4ozSyNiSkbR5iMDZ1Hf2QgWVcK4cpCC\nEvXEyjcaXKeIxn0mK/2zCC3n2ny6J4/Z1OUibqFq18W2S8TqtQaylaI+bYsBQhxvCZihOZ6whsf68\ngIP+cu0oVz5QK6fK+A7ZILQSl5kryuhfz2FFyHVIiUggi+6JuVILiS3Ex5qktvdWqmaRkZ6X0Y9GW\nCzUNf5xfNbEjfhe/K+aeSf4x12eh2Bl+iZLfc9vlRtp08q2O8G7EdPsXGYm0lsx13lL4S1Sh3UB9R\nDMqBHGrpNUIMcDSBBbxYXX6z7Au+u+/lHf8RoWa0FkzG4SVzU9ZkthZ9J2JiJtwNczVl2HY+pyz2E\n/EkjsBN2qyteOC88xu/lmpaoS1aBlmgqmiYlq1gz5f5WJ4ahcWElVMn2mX6wZO637vd0vQhmtwfrY\nqQN4Wq5Txx5wsOCxaB3117nGZF4BzKQmyotRTB7fM92EaP025M8pn4dLLUnvu6RmB/NfTzyL64ErX\nXiFEXFYUBybQ0g0HBZVydK0KyU25/vhYPs9VCwS4vzolSkz6sI5BGLk4YoF+hndJ+WiYrXxhKTKXZ\nDbT4C5SVTNPImIwMfE7IF0fHHaq4Z+c5aa7ZY9NTinUIwNyDSBwfvKQRCAzv0w/mDM+1Xv9whNQTG\n1zWpZY+yCLfyGmox03e2mrTF0U55qRLat99XRKjHx/S16W0RL9A6O+0NJiQVsU02xxfS8qgh+RHq7\nfNZQ4ak2P4vUc10KzGxuxPyzkQr4lFlAlNXwIqsvR27Qc2tIGugv0CFVqocKnTb0xCYoVUETmr7sC\nnOOXRKH8M32pmjnEA++n+WjtJLMi7hSrBaikEOK94oXH+dWBAFnJ75R/XcYCoOOZkj1uyg7a2bBs6\nVNYSpF4+LLMgM/jEtjwgNNfaIDtuUD2+BF59bJmIh8SbBS1yvufPoDxHhVc7CXyBUCgHQxtnSdqmS\nmlwcZVvFROLBo7hDd9g4giny9pACtQPirBjl9jZEJADfA57gAb6er/hbrir4Bixk2XNXJ+7nZJ0Af\nFy0HJKFF7zz0oMrPfDeW/Ub42eSA5fuMESpuIcT/v9yiBjdScIqjBnHqjWcnopDWj0ibKXsa9J3GN\n++WYnebWa94p+HmGBgBZuV1vGB8LNB3sNKsIMe62zURISUEORaD50avDD1Ef89upwTPxlXTV7KTS1\n//3n33/+/uv/AF2CXN0=";
			
			// The embedded text contains line breaks, which are stripped so the decoder sees one
			// continuous run of characters.
			final byte[] e = ByteDecoder.decode(StringTools.replaceLineBreaks(StringTools.convert(encoded, "ISO-8859-1"), "").getBytes("ISO-8859-1"));
			
			// The decoded data is deflate-compressed properties holding the key material
			final InflaterInputStream inflaterInputStream = new InflaterInputStream(new ByteArrayInputStream(e));
			// Properties.load reads the inflated stream as ordinary key=value text.
			this.licenseProperties.load(inflaterInputStream);
			inflaterInputStream.close();
		} catch (final Throwable t) {
		}

	}

    /**
     * True only when a license is loaded and its type is exactly the evaluation name.
     */
    private boolean isEvaluationLicense() {
		final String type = this.getLicenseType();

		if (type != null) {
			return type.equals(EVALUATION_LICENSE);
		}

		return false;
	}

	private String getLicenseType() {
		if (this.license == null) {
			return null;
		}

    	try {
    		// Keys are element paths built by parseLicense; a missing element reads as empty and
    		// falls through to null.
    		String type = this.license.getProperty("/license/info/type", "");

    		if (type.equals(EVALUATION_LICENSE) || type.equals(SINGLE_USER_LICENSE) || type.equals(SINGLE_MACHINE_LICENSE) || type.equals(FLOATING_LICENSE) || type.equals(SITE_LICENSE)) {
    			return type;
    		}
    	} catch (Throwable t) {
    	}

    	return null;
    }
	
    private boolean isDropbox() {
		final String type = this.getProductType();

		if (type != null) {
			return type.equals(DROPBOX_EDITION);
		}

		return false;
	}

    private boolean isGoogleDrive() {
		final String type = this.getProductType();

		if (type != null) {
			return type.equals(GOOGLE_DRIVE_EDITION);
		}

		return false;
	}

    private boolean isS3() {
		final String type = this.getProductType();

		if (type != null) {
			return type.equals(S3_EDITION);
		}

		return false;
	}

    private boolean isEnterprise() {
		final String type = this.getProductType();

		if (type != null) {
			return type.equals(ENTERPRISE_EDITION);
		}

		return false;
	}

	/**
	 * Returns the edition only if it is one of the four known names, otherwise null, so each isX
	 * check above returns false.
	 */
	private String getProductType() {
		if (this.license == null) {
			return null;
		}

		try {
    		final String type = this.license.getProperty("/license/info/product/type", "");

    		if (type.equals(DROPBOX_EDITION) || type.equals(GOOGLE_DRIVE_EDITION) || type.equals(S3_EDITION) || type.equals(ENTERPRISE_EDITION)) {
    			return type;
    		}
    	} catch (final Throwable t) {
    	}

    	return null;
    }

	/**
	 * The count comes from DateUtils.daysBetween between now and valid_until; -1 is returned when
	 * the license is not an evaluation license or the date can't be read.
	 */
	final int getRemainingDays() {
		if (!this.isEvaluationLicense()) {
			return -1;
		}

		try {
			final String validUntil = this.license.getProperty("/license/info/valid_until", "");
			// An empty valid_until makes parse throw, which lands in the catch and yields -1.
			final Date validUntilDate = new SimpleDateFormat("yyyy-MM-dd").parse(validUntil);
			return DateUtils.daysBetween(new Date(), validUntilDate);
		} catch (final Throwable t) {
		}

		return -1;
	}

	/**
	 * Returns "OK" or the code of the first failed check, in this order: start date, end date,
	 * update window against the build date, then version pattern; any exception, such as an
	 * unparsable date, gives VFSLIB-0014.
	 */
	private String validate() {
		if (this.license == null) {
			return "VFSLIB-0006";
		}

		try {
			// Truncating to the day makes the comparisons day-granular: parsed license dates are
			// midnight, so on the valid_until day itself now equals validUntilDate and passes,
			// failing only from the next day.
			Date now = DateUtils.truncateToDay(new Date());
			final Date timeStamp = DateUtils.truncateToDay(this.registry.getLicenseManager().getBuildDate());

			// Despite the name, this is the version string from the license manager, tested
			// against updates_regex below.
			final String licensedHostId = this.registry.getLicenseManager().getVersion();
			final String validFrom = this.license.getProperty("/license/info/valid_from", "");
			final String validUntil = this.license.getProperty("/license/info/valid_until", "");
			final String updatesUntil = this.license.getProperty("/license/info/updates_until", "");
			final String updatesRegex = this.license.getProperty("/license/info/updates_regex", "");

			// Each check is skipped when its field is empty, so a license without dates never
			// expires here.
			if (validFrom.length() > 0) {
				final Date validFromDate = new SimpleDateFormat("yyyy-MM-dd").parse(validFrom);
				if (now.getTime() < validFromDate.getTime()) {
					VfsLib.logCode("VFSLIB-0007", Level.SEVERE);
					return "VFSLIB-0007";
				}
			}

			if (validUntil.length() > 0) {
				final Date validUntilDate = new SimpleDateFormat("yyyy-MM-dd").parse(validUntil);
				if (now.getTime() > validUntilDate.getTime()) {
					VfsLib.logCode("VFSLIB-0008", Level.SEVERE);
					return "VFSLIB-0008";
				}
			}

			if (updatesUntil.length() > 0) {
				final Date updatesUntilDate = new SimpleDateFormat("yyyy-MM-dd").parse(updatesUntil);
				// Compares the build date, not today, so a build made after updates_until is
				// rejected even while the license is otherwise valid.
				if (timeStamp.getTime() > updatesUntilDate.getTime()) {
					VfsLib.logCode("VFSLIB-0009", Level.SEVERE);
					return "VFSLIB-0009";
				}
			}

			if (updatesRegex.length() > 0) {
				// The pattern must consume the whole version: with version 2.1.0, the regex
				// 2\.1\..* leaves an empty string and passes, while 2\.0 leaves 2.1.0 unchanged
				// and fails.
				final String x = licensedHostId.replaceAll(updatesRegex, "");
				if (x.length() > 0) {
					VfsLib.logCode("VFSLIB-0010", Level.SEVERE);
					return "VFSLIB-0010";
				}
			}
		} catch (final Throwable t) {
			return "VFSLIB-0014";
		}

		return "OK";
	}

	/**
	 * Synchronized because it rewrites the shared license field; returns true only when a .txt
	 * entry decrypts, parses and verifies, and leaves license null otherwise.
	 */
	synchronized boolean loadConfig(final InputStream in) {
		boolean loadedLicense = false;

		ZipInputStream zipInputStream = null;
		String key = null;
		final byte[] bytes = new byte[1024];
		int numberOfBytesRead;
		String license = "";
		final String enc = "ISO-8859-1";
		byte[] modulus = null;
		try {

			String keyPropertyName = "cr";
			Object keyValue = this.licenseProperties.getProperty(keyPropertyName);

			byte k[] = ByteDecoder.decode(keyValue.toString().getBytes("ISO-8859-1"));

			InputStream keyStream = new ByteArrayInputStream(k);
			// The first 16 characters become the AES key; under ISO-8859-1 each is one byte,
			// giving a 128-bit key.
			key = StreamText.readString(keyStream, 64).substring(0, 16);
			keyStream.close();

			// Hashes the decoded "sp" value; its hex string, built from the 64 digest bytes, is
			// substituted for the signature in the document during verification.
			final MessageDigest sha512 = MessageDigest.getInstance("SHA-512");
			keyPropertyName = "sp";
			keyValue = this.licenseProperties.getProperty(keyPropertyName);

			sha512.update(ByteDecoder.decode(keyValue.toString().getBytes("ISO-8859-1")));

			final byte [] digest = sha512.digest();
			license = "";
			for (int i = 0; i < digest.length; i++) {
				license += DesktopUtils.toHex(digest[i], false);
			}

			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The whole input is buffered because it must be decoded as one block before
			// unzipping; the caller's stream is not closed here.
			while ((numberOfBytesRead = in.read(bytes)) != -1) {
				out.write(bytes, 0, numberOfBytesRead);
			}
			out.flush();
			out.close();
			final byte[] data = out.toByteArray();
			modulus = null;
			try {
				final byte [] e = ByteDecoder.decode(data);

				zipInputStream = new ZipInputStream(new ByteArrayInputStream(e));

				// Entries are scanned in zip order and the first .txt entry that decrypts wins;
				// other names are skipped, and a failed decryption leaves modulus null so the
				// search continues.
				for (ZipEntry zipEntry = zipInputStream.getNextEntry(); zipEntry != null; zipEntry = zipInputStream.getNextEntry()) {
					if (zipEntry.getName().endsWith(".txt")) {
						try {
				            final Cipher cipher = Cipher.getInstance("AES");
				            // Mode 2 is Cipher.DECRYPT_MODE; "AES" alone uses the provider's
				            // default mode and padding.
				            cipher.init(2, new SecretKeySpec(key.getBytes(enc), "AES"));

				            final byte[] entryBytes = FileArrays.readFully(zipInputStream);
					         modulus = cipher.doFinal(ByteDecoder.decode(StringTools.replaceLineBreaks(StringTools.convert(new String(entryBytes, enc), enc), "").getBytes(enc)));
						} catch (Exception ex) {
							modulus = null;
						}
					}
					if (modulus != null) {
						break;
					}
				}

				String x = null;

				if (modulus != null && modulus.length >= 1) {
					// parseLicense turns the decrypted XML into path-keyed properties, and the
					// signature is read from the license/signature element.
					this.license = this.parseLicense(modulus);
					x = this.license.getProperty("/license/signature");
				}

				// The signature is replaced by the key digest before the hash is compared with it
				if (this.license != null && x != null) {
					// A change to any field or to the "sp" secret changes this hash, so cs no
					// longer equals x and the license is dropped below.
					final String cs = this.digestHex(new String(modulus, "UTF-8").replaceAll(x, license).getBytes("UTF-8"));
					loadedLicense = cs.equals(x);
					}
			} catch (final Throwable t3) {
			}
		} catch (final Throwable t) {
		}

		// Clearing here means later queries never see a license that was parsed but failed
		// verification.
		if (!loadedLicense) {
			this.license = null;
		}

		return loadedLicense;
	}

	/**
	 * Flattens XML into properties keyed by element path, so that
	 * <license><info><type>T</type></info></license> yields "/license/info/type" = "T". Only text
	 * directly following a start tag is collected, text that matches the line-break pattern after
	 * trimming is not stored, and null is returned if parsing throws.
	 */
	private Properties parseLicense(final byte[] bytes) {
		final Properties properties = new Properties();
		try {
			final XMLInputFactory xmlInputFactory = XMLInputFactory.newInstance();
			// Turns off external entity resolution so the decrypted document can't pull in outside
			// content.
			xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
			final InputStream inputStream = new ByteArrayInputStream(bytes);
			final XMLEventReader xmlEventReader = xmlInputFactory.createXMLEventReader(inputStream);
			String tag = "";
			while (xmlEventReader.hasNext()) {
				final XMLEvent xmlEvent = xmlEventReader.nextEvent();
				if (xmlEvent.isStartElement()) {
					final StartElement startElement = xmlEvent.asStartElement();
					tag += '/' + startElement.getName().getLocalPart();
					String characters = "";
					// Peeking keeps the following start or end element in the reader, so the outer
					// loop still sees it and the tag path stays balanced.
					XMLEvent xmlEvent1 = xmlEventReader.peek();
					while (xmlEvent1 != null && xmlEvent1.isCharacters()) {
						characters += xmlEvent1.asCharacters().getData();
						xmlEventReader.next();
						xmlEvent1 = xmlEventReader.peek();
					}
					if (!StringTools.matches(characters.trim(), "([\n\r]+)")) {
						properties.setProperty(tag, characters);
					}
				} else if (xmlEvent.isEndElement()) {
					// Each end element drops the last path segment, restoring the parent's path
					// for the next sibling.
					tag = tag.substring(0, tag.lastIndexOf('/'));
				}
			}
			inputStream.close();
			return properties;

		} catch (final Throwable t) {
		}
		return null;
	}

	/**
	 * Builds the SHA-512 hex string the same way as the key digest in loadConfig, or returns null
	 * if the algorithm is unavailable.
	 */
	private String digestHex(final byte[] bytes) {
		try {
			final MessageDigest sha512 = MessageDigest.getInstance("SHA-512");
			sha512.update(bytes);
			final byte[] digest = sha512.digest();
			String license = "";
			for (int i = 0; i < digest.length; i++) {
				license += DesktopUtils.toHex(digest[i], false);
			}
			return license;
		} catch (final Exception exception) {
			return null;
		}
	}

	/**
	 * Throws IllegalArgumentException with the localized text of the first failing code, and
	 * passes silently when dates, version and edition all fit the provider object.
	 */
	private void checkLicense(final Object object) {
		final String errorId = validate();

		if (!errorId.equals("OK")) {
			VfsLib.logCode(errorId, Level.SEVERE);
			throw new IllegalArgumentException(VfsLib.getText(errorId));
		}

		// Each provider needs its own edition or the enterprise edition, and an object of any
		// other type is always rejected.
		if (object instanceof DropboxFileProvider) {
			if (!isDropbox() && !isEnterprise()) {
				VfsLib.logCode("VFSLIB-0015", Level.SEVERE);
				throw new IllegalArgumentException(VfsLib.getText("VFSLIB-0015"));
			}
		} else if (object instanceof DriveFileProvider) {
			if (!isGoogleDrive() && !isEnterprise()) {
				VfsLib.logCode("VFSLIB-0021", Level.SEVERE);
				throw new IllegalArgumentException(VfsLib.getText("VFSLIB-0021"));
			}
		} else if (object instanceof S3FileProvider) {
			if (!isS3() && !isEnterprise()) {
				VfsLib.logCode("VFSLIB-0025", Level.SEVERE);
				throw new IllegalArgumentException(VfsLib.getText("VFSLIB-0025"));
			}
		} else {
			VfsLib.logCode(errorId, Level.SEVERE);
			throw new IllegalArgumentException(VfsLib.getText(errorId));
		}

		// Only evaluation licenses reach the registry's trial check, and only after every other
		// check has passed.
		if (isEvaluationLicense()) {
			this.registry.checkTrial();
		}
	}
}
