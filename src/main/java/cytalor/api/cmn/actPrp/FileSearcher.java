/*
 * Finds a file by case-insensitive name across a path-separated list of entries and returns the
 * first match. Directory entries are searched depth-first; any other entry matches only by its own
 * name. If nothing matches, it throws FileNotFoundException.
 */
package cytalor.api.cmn.actPrp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

class FileSearcher {

	static File find(String searchPath, String fileName) throws IOException{
		File res;
		
		String[] dirs = searchPath.split(File.pathSeparator);
		
		for(int i = 0; i < dirs.length; i++){
			File f = new File(dirs[i]);
			if (f.isDirectory()){
				res = scanDir(f, fileName);
				if (res != null) return res;
			} else{
				res = checkFileName(f,fileName);
				if (res != null) return res;
			}			
		}
		
		throw new FileNotFoundException(fileName);
	}
	
	private static File scanDir(File dir, String fileName){
		
		File[] files = dir.listFiles();
		// unreadable directory
		if (files == null) return null;
		
		for(int i = 0; i < files.length; i++){
			File f;
			// Recursion has no depth limit, and the order of listFiles decides which file wins
			// when the same name appears more than once.
			if (files[i].isDirectory()){
				f = scanDir(files[i], fileName); 
				if (f != null) return f;
			} else {
				f = checkFileName(files[i], fileName);
				if (f != null) return f;
			}
			
		}
		return null;
	}
	
	private static File checkFileName(File f, String name){
		
		if (!f.getName().equalsIgnoreCase(name)) return null;
		return f;
	}
}
