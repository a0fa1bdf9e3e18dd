/*
 * Works out the on-disk data layout, which is data directory, then date, then NODE_<tech>, with
 * node files in sub_N folders. It turns that layout into node lookups and sstable and export
 * paths. loadNodes scans a technology directory through getNodesOfTechDir, getRecursiveNodes and
 * getNode, and caches the result for the requested date and for the date DateUtil gives as the
 * previous one. The lookup methods call loadNodes first, so callers need no set-up call. The sub_
 * helpers number the group folders and count the node files in them.
 */
package com.briravia.rcms.common.sstable;

import com.briravia.rcms.common.config.DateUtil;
import com.briravia.rcms.common.config.IRCMSConfigService;
import com.briravia.rcms.common.config.PropertyHelper;
import com.briravia.rcms.common.config.RCMSConfigFactory;
import com.briravia.rcms.common.entities.Node;
import com.briravia.rcms.common.entities.ReportInfo;
import com.briravia.rcms.common.entities.Technology;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XMLFiles {
	private static final Logger logger = LoggerFactory.getLogger("RCMS");
	private static final IRCMSConfigService configService = RCMSConfigFactory
			.build();
	/**
	 * Filled by getNode with node name to absolute path; a later file with the same node name
	 * replaces the earlier entry.
	 */
	private static Map<String, String> nodeFiles = new HashMap<String, String>();

	/**
	 * Date, then technology name, then upper-cased node name to Node. It holds at most one date
	 * because loadNodes clears it whenever a different date is requested.
	 */
	private static Map<String, Map<String, Map<String, Node>>> nodes = new HashMap<String, Map<String, Map<String, Node>>>();
	/**
	 * Same shape as nodes but keyed by the previous date, and likewise kept to a single date.
	 */
	private static Map<String, Map<String, Map<String, Node>>> previousNodes = new HashMap<String, Map<String, Map<String, Node>>>();

	private static final String CSV_EXT = ".csv.gz";
	private static final String XML_EXT = ".xml.gz";
	private static final String ZIP_EXT = ".xml.zip";
	public static final String SUB_DIR_PREFIX = "sub_";

	/**
	 * Technology folders are named NODE_<tech>; getNode walks up to the first ancestor whose name
	 * contains this prefix.
	 */
	private static final String TECH_NAME_PREFIX = "NODE";

	/**
	 * Returns null when the technology or node is unknown for that date. Keys are upper-cased at
	 * scan time, so a lower-case nodeName never matches.
	 */
	public static synchronized String getNodePathByName(String date, String techName,
			String nodeName) {
		loadNodes(new Technology(date, techName));
		if (nodes.get(date).containsKey(techName)
				&& nodes.get(date).get(techName).containsKey(nodeName))
			return nodes.get(date).get(techName).get(nodeName).getFilePath();
		return null;
	}

	public static String getNodePathByName(Node node) {
		return getNodePathByName(node.getDate(), node.getTechName(),
				node.getNodeName());
	}
	
	/**
	 * For date 20140710 and technology LTE this gives <dataDir>/20140710/NODE_LTE.
	 */
	public static String getTechDirectory(Technology nodeTech) {
		return configService.getDataDirectory() + File.separator
				+ nodeTech.getDate() + File.separator + TECH_NAME_PREFIX + "_"
				+ nodeTech.getTechName();
	}

	public static String getTechDirectory(String date, String nodeTech) {
		return configService.getDataDirectory() + File.separator + date
				+ File.separator + TECH_NAME_PREFIX + "_" + nodeTech;
	}

	/**
	 * Example: if "10." starts at index 15, substring(8, 14) keeps characters 8 to 13, and the
	 * character before "10." is dropped too. With no "10.", the end index is -2, so this throws;
	 * extractAndValidateNodeName turns that into null.
	 */
	private static String extractNodeName(String fileName) {
		// the node name starts at index 8 and ends just before the "10." part
		return fileName.substring(8, fileName.indexOf("10.") - 1)
				.toUpperCase();
	}

	/**
	 * Accepts only regular files ending in .xml.gz or .xml.zip; anything else, or a name that
	 * cannot be parsed, yields null.
	 */
	public static String extractAndValidateNodeName(File filePath) {
		if (filePath.isDirectory())
			return null;
		if (!filePath.getAbsolutePath().endsWith(XML_EXT)
				&& !filePath.getAbsolutePath().endsWith(ZIP_EXT))
			return null;
		try {
			return extractNodeName(filePath.getName());
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Walks from the file up through its ancestors and returns the first name made of exactly
	 * eight digits. It returns null once it reaches the root or a path that does not exist.
	 */
	public static String extractDayFrom(File file) {
		Pattern p = Pattern.compile("\\d{8}");
		File tmp = file;
		while (tmp != null && tmp.exists()) {
			Matcher matcher = p.matcher(tmp.getName());
			if (matcher.matches()) {
				return tmp.getName();
			}
			tmp = tmp.getParentFile();
		}
		return null;
	}

	/**
	 * Builds <techDir>/sstables/export/reports/<reportName>.csv.gz and creates the folder; the
	 * file itself is not created.
	 */
	static String createExportFile(Technology nodeTechInfo, String reportName) {
		String csvDir = getTechDirectory(nodeTechInfo) + File.separator
				+ "sstables" + File.separator + "export" + File.separator
				+ "reports";
		// create destinate folder export and csv file
		File dir = new File(csvDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String csvFile = csvDir + File.separator + reportName + CSV_EXT;
		return csvFile;
	}

	static String createExportFile(ExporterInfo info) {
		// The ExporterInfo itself is passed as the Technology, so its date and technology choose
		// the folder.
		return createExportFile(info, info.getExportName());
	}

	/**
	 * Builds <techDir>/sstables/<keyspace>/<keyspace>.<table>, creating it if needed. The folder
	 * is emptied on every call, so a second call removes what the first run wrote.
	 */
	static String createSSTableDir(Technology nodeTechInfo, TableInfo tableInfo) {
		String sstableDir = getTechDirectory(nodeTechInfo) + File.separator
				+ "sstables" + File.separator + tableInfo.getKeyspace()
				+ File.separator + tableInfo.getKeyspace() + "."
				+ tableInfo.getTableName();
		File dir = new File(sstableDir);
		if (!dir.exists()) {
			logger.info("Created new sstable data dir " + sstableDir);
			dir.mkdirs();
		}
		if(dir.isDirectory()){
			logger.info("Delete all old data files " + sstableDir);			
			File[] oldFiles = dir.listFiles();
			// File.delete leaves non-empty subfolders in place, and its result is ignored.
			for (File listFile : oldFiles) {
				listFile.delete();
			}
		}
		return sstableDir;
	}
	
	public static String getSSTableHome(Technology tech){
		String sstableDir = getTechDirectory(tech) + File.separator
				+ "sstables";
		return sstableDir;
	}

	/**
	 * Same layout and emptying as the TableInfo overload, with the ReportInfo supplying both the
	 * technology and the table.
	 */
	public static String createSSTableDir(ReportInfo rInfo) {
		String sstableDir = getTechDirectory(rInfo) + File.separator
				+ "sstables" + File.separator + rInfo.getKeyspace()
				+ File.separator + rInfo.getKeyspace() + "."
				+ rInfo.getTableName();
		File dir = new File(sstableDir);
		if (!dir.exists()) {
			logger.info("Created new sstable data dir " + sstableDir);
			dir.mkdirs();
		}
		if(dir.isDirectory()){
			logger.info("Delete all old data files " + sstableDir);			
			File[] oldFiles = dir.listFiles();
			for (File listFile : oldFiles) {
				listFile.delete();
			}
		}
		return sstableDir;
	}

	/**
	 * Takes the last three characters, so "NODE_LTE" gives "LTE"; a longer technology name would
	 * be cut.
	 */
	public static String getNodeTechFromDirName(String name) {
		if (!name.startsWith(TECH_NAME_PREFIX)) {
			return null;
		}
		int len = name.length();
		return name.substring(len - 3);
	}

	/**
	 * Maximum number of node files per sub_N folder. LTE reads lte_group_size (default 64), RNC
	 * and BSC give 1, HYB gives 96, and any other name reads ndb_group_size (default 256). A
	 * non-numeric setting throws NumberFormatException.
	 */
	public static int getSubDirSize(String techName) {
		if ("LTE".equals(techName)) {
			int lteGroupSize = Integer.valueOf(PropertyHelper.getEnv(
					"lte_group_size", "64"));
			return lteGroupSize;
		}
		if ("RNC".equals(techName))
			return 1;
		if ("BSC".equals(techName))
			return 1;
		if ("HYB".equals(techName))
			return 96;
		int ndbGroupSize = Integer.valueOf(PropertyHelper.getEnv(
				"ndb_group_size", "256"));
		return ndbGroupSize;
	}

	/**
	 * Descends only into folders whose name contains "sub_"; other folders are skipped. Duplicate
	 * node names resolve to whichever is put last.
	 */
	private static Map<String, Node> getRecursiveNodes(File dir) {
		Map<String, Node> result = new HashMap<String, Node>();
		if (dir.isDirectory()) {
			if (dir.getName().contains(SUB_DIR_PREFIX)) {
				// so this is subdir sub_#
				for (File file : dir.listFiles()) {
					Map<String, Node> subNodes = getRecursiveNodes(file);
					result.putAll(subNodes);
				}
			}
		} else {
			Node node = getNode(dir);
			if (node != null) {
				result.put(node.getNodeName(), node);
			}
		}
		return result;
	}

	/**
	 * Handles the top level: files directly in the technology folder and the contents of its sub_
	 * folders. A missing folder gives an empty map.
	 */
	private static Map<String, Node> getNodesOfTechDir(File techDir) {
		Map<String, Node> result = new HashMap<String, Node>();
		if (!techDir.exists())
			return result;
		for (File dir : techDir.listFiles()) {
			if (dir.isDirectory()) {
				if (dir.getName().contains(SUB_DIR_PREFIX)) {
					// so this is subdir sub_#
					for (File file : dir.listFiles()) {
						Map<String, Node> subNodes = getRecursiveNodes(file);
						result.putAll(subNodes);
					}
				}
			} else {
				Node node = getNode(dir);
				if (node != null) {
					result.put(node.getNodeName(), node);
				}
			}
		}
		return result;
	}

	/**
	 * Each date and technology pair is scanned from disk once. Requesting a new date drops every
	 * cached technology of the old date. The previous-date map is scanned separately and never
	 * reused from nodes.
	 */
	public static synchronized void loadNodes(Technology tech) {
		if (nodes == null)
			nodes = new HashMap<String, Map<String, Map<String, Node>>>();

		if (!nodes.containsKey(tech.getDate())) {
			nodes.clear();
			nodes.put(tech.getDate(), new HashMap<String, Map<String, Node>>());
		}
		if (!nodes.get(tech.getDate()).containsKey(tech.getTechName())) {
			String techDirPath = XMLFiles.getTechDirectory(tech);
			nodes.get(tech.getDate()).put(tech.getTechName(),
					getNodesOfTechDir(new File(techDirPath)));
		}

		String previousDate = DateUtil.getPreviousDateStr(tech.getDate());
		if (previousNodes == null)
			previousNodes = new HashMap<String, Map<String, Map<String, Node>>>();

		if (!previousNodes.containsKey(previousDate)) {
			previousNodes.clear();
			previousNodes.put(previousDate,
					new HashMap<String, Map<String, Node>>());
		}
		if (!previousNodes.get(previousDate).containsKey(tech.getTechName())) {
			String previousTechDirPath = XMLFiles
					.getTechDirectory(new Technology(previousDate, tech
							.getTechName()));
			previousNodes.get(previousDate).put(tech.getTechName(),
					getNodesOfTechDir(new File(previousTechDirPath)));
		}

	}

	/**
	 * The file must lie under a NODE_ folder; otherwise the upward walk reaches a null parent and
	 * throws NullPointerException. The date is the name of the technology folder's parent.
	 */
	public static Node getNode(File file) {
		String nodeName = extractAndValidateNodeName(file);
		if (nodeName == null) {
			return null;
		}
		File techDir = file.getParentFile();
		while (!techDir.getName().contains(TECH_NAME_PREFIX)) {
			techDir = techDir.getParentFile();
		}
		String techName = XMLFiles.getNodeTechFromDirName(techDir.getName());
		String date = techDir.getParentFile().getName();
		nodeFiles.put(nodeName, file.getAbsolutePath());
		return new Node(nodeName, date, techName, file.getAbsolutePath());
	}

	public static void main(String[] args) {
		String dir = "E:\\user1\\rcms\\data\\DATA20140720\\full\\20140710\\NODE_LTE";
		Map<String, Node> nodesByName = getNodesOfTechDir(new File(dir));
		for (String nodeName : nodesByName.keySet()) {
			System.out.println(nodeName);
		}
		System.out.println("Number of node: " + nodesByName.size());
	}

	/**
	 * Returns the cache map itself, so callers see later changes that loadNodes makes.
	 */
	public static Map<String, Map<String, Map<String, Node>>> getNodes() {
		return nodes;
	}

	public static Map<String, Map<String, Map<String, Node>>> getPreviousNodes() {
		return previousNodes;
	}

	/**
	 * Gives an empty map, not null, when the technology folder does not exist.
	 */
	public static synchronized Map<String, Node> getTechNodes(Technology tech) {
		loadNodes(tech);
		return nodes.get(tech.getDate()).get(tech.getTechName());
	}

	public static synchronized Node getNodeFromName(Technology tech, String nodeName){
		loadNodes(tech);
		return nodes.get(tech.getDate()).get(tech.getTechName()).get(nodeName);
	}
	
	public static boolean isSubDir(File file) {
		if (file.exists() && file.isDirectory())
			return file.getName().startsWith(SUB_DIR_PREFIX);
		return false;
	}

	/**
	 * Only computes the name; no folder is created here. With sub_0, sub_3 and sub_x present,
	 * sub_x fails to parse and is ignored, so this returns "sub_4"; with no sub_ folders it
	 * returns "sub_0".
	 */
	public static String createAndGetNextSubDir(File parentDir) {
		int i = -1;
		for (File listFile : parentDir.listFiles()) {
			if (isSubDir(listFile)) {
				try {
					int subIndex = Integer.valueOf(listFile.getName()
							.substring(SUB_DIR_PREFIX.length()));
					if (subIndex > i) {
						i = subIndex;
					}
				} catch (Exception e) {

				}
			}
		}
		i++;
		return SUB_DIR_PREFIX + i;
	}

	/**
	 * Returns -1 when there is no sub_ folder with a numeric suffix.
	 */
	public static int getLatestSubDirIndex(File parentDir) {
		int i = -1;
		for (File listFile : parentDir.listFiles()) {
			if (isSubDir(listFile)) {
				try {
					int subIndex = Integer.valueOf(listFile.getName()
							.substring(SUB_DIR_PREFIX.length()));
					if (subIndex > i) {
						i = subIndex;
					}
				} catch (Exception e) {

				}
			}
		}
		return i;
	}

	/**
	 * Counts .xml.gz and .xml.zip files directly inside the folder. The folder must exist, since
	 * listFiles gives null otherwise.
	 */
	public static int getSubDirSize(File subDir) {
		int i = 0;
		for (File listFile : subDir.listFiles()) {
			if (listFile.getName().endsWith(XML_EXT)
					|| listFile.getName().endsWith(ZIP_EXT)) {
				i++;
			}
		}
		return i;
	}

	public static int getSubDirSize(File parentDir, int index) {
		File subDir = new File(parentDir.getAbsoluteFile() + File.separator
				+ SUB_DIR_PREFIX + index);
		return getSubDirSize(subDir);
	}

	public static int getSubDirSize(String parentDirPath, int index) {
		File subDir = new File(parentDirPath + File.separator + SUB_DIR_PREFIX
				+ index);
		return getSubDirSize(subDir);
	}

	@Deprecated
	public static String getAndCreateAvailableSubDir(File techDir) {
		int index = 0;
		if (!techDir.exists()) {
			techDir.mkdirs();
			index = 0;
		} else {
			index = getLatestSubDirIndex(techDir);
			if (index < 0) {
				index = 0;
			} else {
				int size = getSubDirSize(techDir, index);
				if (size >= getSubDirSize("")) {
					index++;
				}
			}
		}

		String latestSubDir = techDir.getAbsolutePath() + File.separator
				+ SUB_DIR_PREFIX + index;
		File file = new File(latestSubDir);
		if (!file.exists())
			file.mkdirs();
		return SUB_DIR_PREFIX + index;
	}
}
