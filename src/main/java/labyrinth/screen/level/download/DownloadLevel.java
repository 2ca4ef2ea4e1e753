/*
 * Fetches a user's custom level pack from a remote level-editor service, keyed by a short id
 * derived from the device's Android ID. A download is three calls in order. downloadLevelList
 * parses an XML list and stores the first file name in this instance, then downloadPList and
 * downloadZip fetch the matching files into app-private storage under fixed names. Each of the
 * three returns OK, NOTFOUND_ERROR or NONETWORK_ERROR. GetIDFromLevelPack reads the pack id back
 * from a saved plist.
 */
package labyrinth.screen.level.download;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import labyrinth.Labyrinth;

public class DownloadLevel {
	/**
	 * Fixed local names the downloads are saved under, whatever the server-side file name is.
	 */
	public static final String DOWNLOADEDZIPFILE = "0_CustomLevels_1.zip";
	public static final String DOWNLOADEDPLISTFILE = "0_CustomLevels_1.plist";
	public static int NONETWORK_ERROR = 1;
	public static int NOTFOUND_ERROR = 2;
	public static int OK = 4;

	/**
	 * Server-side file requested by downloadZip and downloadPList; replaced by the name parsed in
	 * downloadLevelList, so that call has to come first.
	 */
	private String fileName = "_CustomLevels_1.zip";
	private String levelFileName;
	/**
	 * State for extractFirstFileName, kept across its recursive calls: null or "" is idle,
	 * "emptyFilename" means one more text node is skipped, and "filename" means the next text node
	 * is the value.
	 */
	private String nextTag;

	private Context context;

	public DownloadLevel(Context context) {
		this.context = context;
	}
	
	/**
	 * Writes number in base 36 with digits 0–9 then A–Z, most significant first, stopping after 8
	 * digits or when number reaches 0, so 0 yields "". Example: 1295 % 36 = 35 gives "Z" and
	 * leaves 35, which gives another "Z", so the result is "ZZ".
	 */
	private String encodeUintAsAlphabet(long number) 
	{
	    String baseChars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	    int base = 36;
	    
	    String res = "";
	    for (int i = 0; i < 8 && number > 0; i++) {
	        int val = (int)(number % base);
	        String charStr = baseChars.substring(val, val + 1);
	        res = charStr + res;
	        number /= base;
	    }
	   
	    return res;
	}
	
	/**
	 * Pads the hex Android ID with leading zeros to 16 digits and XORs its two 8-digit halves into
	 * one value. That value is base-36 encoded and left-padded with 'A' to 8 characters. Example:
	 * halves 00000000 and 0000050F give 1295, which encodes to "ZZ" and is returned as "AAAAAAZZ".
	 * With no Android ID the result is "ANOID".
	 */
	public String getDeviceID()
	{
		String android_id = Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
		if (android_id != null) {
			// pad hex string with zeros
			for (; android_id.length() < 16; )
				android_id = "0" + android_id;
			
		    String strUidPart0 = android_id.substring(0, 8);
		    String strUidPart1 = android_id.substring(8, 16);
		    long uidPart0 = Long.valueOf(strUidPart0, 16);
		    long uidPart1 = Long.valueOf(strUidPart1, 16);
		    
		    long uidXor = uidPart0 ^ uidPart1;
		    
		    String strID = encodeUintAsAlphabet( uidXor );
			
			// pad string with 'A' characters
			for (; strID.length() < 8; )
				strID = "A" + strID;
			
			return strID;
		}
		
		return "ANOID";
	}

	/**
	 * Streams the response in 1 KB chunks into the private file DOWNLOADEDZIPFILE.
	 * FileNotFoundException maps to NOTFOUND_ERROR and any other I/O error to NONETWORK_ERROR.
	 */
	public int downloadZip() {
		try {
			URL url = new URL("http://edit.leveleditor.example/zip?filename=" + this.fileName + "&deviceID=" + getDeviceID());
			URLConnection urlConn = url.openConnection();
			InputStream inputStream = urlConn.getInputStream();

			BufferedInputStream bis = new BufferedInputStream(inputStream);

			FileOutputStream fileOutputStream = this.context.openFileOutput(DOWNLOADEDZIPFILE, Context.MODE_PRIVATE);
			BufferedOutputStream bufferedStream = new BufferedOutputStream(fileOutputStream);

			byte[] buffer = new byte[1024];
			int bytesread = 0;
			while (bytesread != -1) {
				bytesread = bis.read(buffer);
				if (bytesread != -1)
					bufferedStream.write(buffer, 0, bytesread);
			}
			bis.close();
			bufferedStream.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			return e instanceof FileNotFoundException ? NOTFOUND_ERROR : NONETWORK_ERROR;
		}
		return OK;
	}

	public int downloadPList() {
		try {
			// Derives the plist name from the zip name, e.g. "_CustomLevels_1.zip" becomes
			// "_CustomLevels_1.plist".
			String plistFileName = this.fileName.replaceAll(".zip", ".plist");
			URL url = new URL("http://edit.leveleditor.example/plist?filename=" + plistFileName + "&deviceID=" + getDeviceID());
			URLConnection urlConn = url.openConnection();
			InputStream inputStream = urlConn.getInputStream();

			BufferedInputStream bis = new BufferedInputStream(inputStream);

			FileOutputStream fileOutputStream = this.context.openFileOutput(DOWNLOADEDPLISTFILE, Context.MODE_PRIVATE);
			BufferedOutputStream bufferedStream = new BufferedOutputStream(fileOutputStream);

			byte[] buffer = new byte[1024];
			int bytesread = 0;
			while (bytesread != -1) {
				bytesread = bis.read(buffer);
				if (bytesread != -1)
					bufferedStream.write(buffer, 0, bytesread);
			}
			bis.close();
			bufferedStream.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return NONETWORK_ERROR;
		} catch (IOException e) {
			e.printStackTrace();
			return e instanceof FileNotFoundException ? NOTFOUND_ERROR : NONETWORK_ERROR;
		}
		return OK;
	}

	public int downloadLevelList() {
		try {
			URL url = new URL("http://edit.leveleditor.example/levellist?deviceID=" + getDeviceID());
			URLConnection urlConn = url.openConnection();
			InputStream inputStream = urlConn.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(inputStream);
			// A non-OK parse result is returned as is; a reply with no file name gives
			// NOTFOUND_ERROR.
			int error = parseLevelList(bis);
			if (error != OK) {
				// There was an error while parsing the level list.
				return error;
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			return e instanceof FileNotFoundException ? NOTFOUND_ERROR : NONETWORK_ERROR;
		}
		return OK;
	}

	/**
	 * Parser setup failures and malformed XML both count as NONETWORK_ERROR. On success, fileName
	 * takes the value found by extractFirstFileName.
	 */
	private int parseLevelList(BufferedInputStream bis) {
		DocumentBuilder builder;
		try {
			builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
			return NONETWORK_ERROR;
		} catch (FactoryConfigurationError e1) {
			e1.printStackTrace();
			return NONETWORK_ERROR;
		}
		Document doc;
		try {
			doc = builder.parse(bis);
			extractFirstFileName(doc, 0);
			// Null here only if no earlier parse by this instance ever found a file name.
			if (levelFileName == null)
				return NOTFOUND_ERROR;
			this.fileName = levelFileName;
		} catch (SAXException e) {
			e.printStackTrace();
			return NONETWORK_ERROR;
		} catch (IOException e) {
			e.printStackTrace();
			return e instanceof FileNotFoundException ? NOTFOUND_ERROR : NONETWORK_ERROR;
		}
		return OK;
	}

	/**
	 * Extracts the first fileName tag from the xml.
	 * @param node
	 * @param counter
	 */
	public void extractFirstFileName(Node node, int counter) {
		// Depth-first walk in which only text nodes change nextTag. Text "filename" (any case)
		// arms it, the next text node is skipped, and the one after is stored as levelFileName.
		// For <key>filename</key>, a newline, then <string>pack.zip</string>, the newline is
		// skipped and "pack.zip" is kept.
		NodeList list = node.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node childNode = list.item(i);
			switch (childNode.getNodeType()) {
			case Node.TEXT_NODE:
				if (childNode.getNodeValue().equalsIgnoreCase("filename")) {
					nextTag = "emptyFilename";
				} else if (nextTag != null && nextTag.equalsIgnoreCase("emptyFilename")) {
					nextTag = "filename";
				} else {
					if (nextTag != null && nextTag.equalsIgnoreCase("filename")) {
						levelFileName = childNode.getNodeValue();
						nextTag = "";
					}
				}
				break;
			case Node.ELEMENT_NODE:
				break;
			default:
				break;
			}
			// Recurses into every child, element or not, so text in nested elements is seen in
			// document order.
			extractFirstFileName(childNode, counter + 1);
		}

	}
	
	/**
	 * Returns null unless the path ends in ".plist" and the file can be read. Keys are scanned in
	 * order, counting those named id, autor or name (any case), and the id's place in that count
	 * picks the <string> element that holds it. Example: keys name, autor, id give index 2, the
	 * third string; with no id key the index stays 0.
	 */
	public String GetIDFromLevelPack(String level) {
		File levelFile = new File(level);
		String id = null;
		if (levelFile.getName().endsWith(".plist")) {
			// We have a level file
			DocumentBuilder db = null;
			try {
				db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			} catch (ParserConfigurationException e1) {
				e1.printStackTrace();
			} catch (FactoryConfigurationError e1) {
				e1.printStackTrace();
			}
			try {
				Document doc;
				try {
					doc = db.parse(levelFile);
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
				NodeList keys = doc.getElementsByTagName("key");
				NodeList strings = doc.getElementsByTagName("string");
				int stringID = 0;
				int idIndex = 0;
				for (int j = 0; j < keys.getLength(); j++) {
					if (keys.item(j).getFirstChild().getNodeValue().equalsIgnoreCase("id")) {
						idIndex = stringID;
						stringID++;
					} else if (keys.item(j).getFirstChild().getNodeValue().equalsIgnoreCase("autor")) {
						stringID++;
					} else if (keys.item(j).getFirstChild().getNodeValue().equalsIgnoreCase("name")) {
						stringID++;
					}
				}
				id = strings.item(idIndex).getFirstChild().getNodeValue();
				
			} catch (SAXException e) {
				// A SAX parse failure is logged, and id stays null.
				Log.e(Labyrinth.TAG, "Exception while parsing file " + level + ". Error: " + e.getMessage());
			}
		}
		return id;
	}

}
