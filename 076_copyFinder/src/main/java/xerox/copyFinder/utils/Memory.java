/*
 * Remembers answers given for pairs of URLs, keyed by the string url1+url2+type, and saves them as
 * a tab-separated file named win.memory in the working directory. loadMemory must run first
 * because it is the only place the table is created. Until then, every other method fails with a
 * NullPointerException. In memory the types are the quoted labels "Exact Match" and "Revision",
 * with anything else meaning similar. In the file they appear as EXACT, REVISION or SIMILAR.
 */
package xerox.copyFinder.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class Memory {
	
	/**
	 * IGNORE is also what getAnswer returns for a pair it does not know.
	 */
	public static final int IGNORE=-1;
	public static final int GOOD=1;
	public static final int BAD=0;
		
	PrintWriter outWrite;	
		
	Hashtable questions;

	/**
	 * An existing entry is never replaced, so a second add for the same urls and type keeps the
	 * first answer. Keys have no separator, so ("ab","c",t) and ("a","bc",t) share a key.
	 */
	public void addQuestion(String url1, String url2,String type, int rep){
		Question q = new Question(url1,url2,type, rep);
		if(!contains(url1,url2,type))
			this.questions.put(new StringBuffer(String.valueOf(q.getUrl1())).append(q.getUrl2()).append(q.getType()).toString(),q);
	}
	
	public void removeQuestion(String url1, String url2,String type){
		this.questions.remove(new StringBuffer(String.valueOf(url1)).append(url2).append(type).toString());
	}
	
	public boolean contains(String url1, String url2,String type){
		return this.questions.containsKey(new StringBuffer(String.valueOf(url1)).append(url2).append(type).toString());
	}
	
	public int getAnswer(String url1, String url2,String type){
		if(contains(url1,url2,type))
			return ((Question)questions.get(new StringBuffer(String.valueOf(url1)).append(url2).append(type).toString())).getAnswer();
		else
			return IGNORE;
	}
	
	public void storeMemory(){
		try {
			// Rewrites win.memory on every call, one Question.toString line per entry in hashtable
			// order. Failures are only traced.
			outWrite = new PrintWriter(new BufferedWriter(new FileWriter("win.memory")));
			Enumeration e= questions.elements();
			while(e.hasMoreElements()) outWrite.println(e.nextElement().toString());
			outWrite.close();
		}
		catch(Exception e) {
			Traces.traceln1(e);
		}
	}
	
	public void loadMemory(){
		questions = new Hashtable();
		try{
			BufferedReader in = new BufferedReader(new FileReader("win.memory"));
			String s;
			while((s = in.readLine()) != null) {
				// Fields are split on whitespace, so a URL containing a space will not load back
				// correctly. A line with fewer than four tokens throws, which ends loading but
				// keeps the entries read so far.
				StringTokenizer st= new StringTokenizer(s);
				String url1= st.nextToken();
				String url2= st.nextToken();
				String type = st.nextToken();
				String r= st.nextToken();
				int rep;
				// Any answer word other than GOOD or BAD becomes IGNORE.
				if(r.compareTo("GOOD")==0)
					rep=GOOD;
				else if(r.compareTo("BAD")==0)
					rep=BAD;
				else
					rep=IGNORE;

				String typeReal;
				// Turns the file word back into its quoted label. Anything other than EXACT or
				// REVISION becomes "Similar".
				if (type.equals("EXACT"))
					typeReal="\"Exact Match\"";
				else if(type.equals("REVISION"))
					typeReal="\"Revision\"";
				else
					typeReal="\"Similar\"";
				addQuestion(url1,url2,typeReal, rep);
			}
		in.close();
		}
		catch(Exception e) {
			// A missing file and a malformed line are handled alike, leaving the table empty or
			// partly filled.
			Traces.traceln1("the memory file does not exist anymore  " + e);
		}
	}
	
	class Question{

		private String url1;
		private String url2;
		private int answer;
		private String type;
		
		
		public Question(String url1,String url2,String type, int answer){
			this.url1=url1;
			this.url2=url2;
			this.answer=answer;
			this.type=type;
		}
		
		public int getAnswer(){return answer;}
		public String getType(){return type;}
		public String getUrl1(){return url1;}
		public String getUrl2(){return url2;}
		
		public String toString(){
			String a="IGNORE";
			String b="SIMILAR";
			
			if(answer==GOOD)
				a="GOOD";
			else if(answer==BAD)
				a="BAD";
			else
				a="IGNORE";
				
			if(type.equals("\"Exact Match\""))
				b="EXACT";
			else if(type.equals("\"Revision\""))
				b="REVISION";
			else
				b="SIMILAR";
				
			// For example, "a.html", "b.html", type "\"Revision\"" and answer GOOD give
			// "a.html\tb.html\tREVISION\tGOOD", which loadMemory reads back.
			return new StringBuffer(String.valueOf(url1)).append("\t").append(url2).append("\t").append(b).append("\t").append(a).toString();
		}
		
	}
}
