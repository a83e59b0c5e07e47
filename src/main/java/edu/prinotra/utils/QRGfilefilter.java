/*
 * Filters file names by a suffix, compared without regard to case.
 */
package edu.prinotra.utils;

import java.io.File;
import java.io.FilenameFilter;

public class QRGfilefilter implements QRGconstants, FilenameFilter
{
	//----------<VModel File Filtration Properties >------------------------------	
   public static final String NOFILTRATION 	= "*";
			 //<general suffixes>-------------------------------------------------------
   		public static final String CLASS = "class";
   		public static final String JAVA 	= "java";
 			public static final String XML 	= "xml";
          public static final String CML 	= "cml";
          public static final String VModel 	= "vmf";
          //<lisp suffixes>-------------------------------------------------------
            public static final String LISP = "lisp";
            public static final String LSP 	= "lsp";
            public static final String FASL	= "fasl";
            public static final String FSL 	= "fsl";
	
 	/**
 	 * The default is the same interned literal as NOFILTRATION, so a filter built without a suffix
 	 * passes the reference test in accept and takes every name.
 	 */
 	protected String suffix = "*";		 
	
	public QRGfilefilter()
	{super();}
	
	public QRGfilefilter(final String suffix)
	{this(); suffix(suffix);}
	
	public String suffix()
	{return suffix;}
	
	public String suffix(final String suffix)
	{this.suffix = suffix; return suffix;}

   /**
    * The name must be longer than the suffix plus its dot: with suffix "xml", "a.xml" (5 > 4) is
    * accepted, but ".xml" (4) is not.
    */
   public boolean accept(File dir, String name) 
   {return(suffix() == NOFILTRATION || (name.length() > suffix.length()+1 && 
          ((name.toUpperCase()).endsWith("."+(suffix().toUpperCase())))));} 
	
}// QRGfilefilter
