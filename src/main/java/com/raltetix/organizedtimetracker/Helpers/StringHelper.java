/*
 * Reports whether a space-split piece of a string equals exactly the given word.
 */
package com.raltetix.organizedtimetracker.Helpers;

public class StringHelper {
    public static boolean stringContains(String word, String superWord) {

        String[] parts = word.split(" ");
        for(String sentence : parts) {
            if(sentence.equals(superWord))
                return true;
        }

        return false;
    }
}
