package com.zoho.nlp.treedatastructure.trie;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class TreeConstants
{
   /**
    * Characters that preprocessing turns into spaces before values go into the tree. The order
    * sets the preference of RAZUtil.getSpecialCharacterForPreProcessing.
    */
   public static final String[] NER_PREPROCESSING_SPECIAL_CHAR = {"_", "#", "-", "*", "$", "/", ".", "\\",
      "\u00A0", "\u1680", "\u180E", "\u2000", "\u2001", "\u2002", "\u2003", "\u2004", "\u2005", "\u2006",
      "\u2007", "\u2008", "\u2009", "\u200A", "\u200B", "\u202F", "\u205F", "\u3000", "\uFEFF"};

   /**
    * The same characters as a set.
    */
   public static final Set<String> NER_PREPROCESSING_SPECICL_CHAR_SET = Collections.unmodifiableSet(new LinkedHashSet<String>(Arrays.asList(NER_PREPROCESSING_SPECIAL_CHAR)));
}
