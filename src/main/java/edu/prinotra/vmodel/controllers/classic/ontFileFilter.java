package edu.prinotra.vmodel.controllers.classic;

import java.io.File;
import java.io.FilenameFilter;

/**
 * The class <code>ontFileFilter</code> implements an FilenameFilter for
 * *.ont files.
 * 
 */

public class ontFileFilter implements FilenameFilter {


     public boolean accept(File dir, String name) {
         // The match is case-insensitive, so "a.ONT" and "b.ont" both pass; the length test
         // rejects the bare name ".ont".
         return ( name.length() > 4 )
			&& ( name.toUpperCase().endsWith( ".ONT" ) );
     }
 }
