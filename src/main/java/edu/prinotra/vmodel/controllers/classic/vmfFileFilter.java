package edu.prinotra.vmodel.controllers.classic;

import java.io.File;
import java.io.FilenameFilter;

/**
 * The class <code>vmfFileFilter</code> implements an FilenameFilter for
 * *.vmf files.
 * 
 */

public class vmfFileFilter implements FilenameFilter {


     public boolean accept(File dir, String name) {
         // The match is case-sensitive, unlike ontFileFilter, so "a.VMF" is rejected; the length
         // test rejects a bare ".vmf".
         return ( name.length() > 4 )
			&& ( name.endsWith( ".vmf" ) );
     }
 }
