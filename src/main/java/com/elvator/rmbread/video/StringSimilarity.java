/*
 * Scores how alike two strings are as one minus their Levenshtein edit distance divided by the
 * longer length, giving 1 for identical non-empty strings.
 */
package com.elvator.rmbread.video;

public class StringSimilarity {

	private int minOf3(int a, int b, int c) {
		int min = a < b ? a : b;
		
		return min < c ? min : c;
	}
	
	private int levenshteinDistance(String s1, String s2) {
		int s1_length = s1.length();
		int s2_length = s2.length();
		
		if(s1_length == 0) {
			return s2_length;
		}
		
		if(s2_length == 0) {
			return s1_length;
		}
		
		int d[][] = new int[s1_length + 1][s2_length + 1];
		
		for(int i = 0; i <= s1_length; ++i) {
			d[i][0] = i;
		}
		
		for(int j = 0; j <= s2_length; ++j) {
			d[0][j] = j;
		}
		
		for(int i =1; i <= s1_length; ++i) {
			char ch_s1 = s1.charAt(i - 1);
			for(int j = 1; j <= s2_length; ++j) {
				char ch_s2 = s2.charAt(j - 1);
				int dist = ch_s1 == ch_s2 ? 0 : 1;
				
				// Takes the cheapest of deletion, insertion and substitution (free when the
				// characters match). For example, "kitten" and "sitting" end at distance 3.
				d[i][j] = minOf3(d[i - 1][j] + 1, d[i][j - 1] + 1, d[i - 1][j - 1] + dist);
			}
		}
		
		return d[s1_length][s2_length];
	}

	public float similarity(String s1, String s2) {
		// For "kitten" and "sitting" this gives 1 - 3/7 ≈ 0.571; two empty strings give 0/0, which
		// is NaN.
		return 1 - (float) levenshteinDistance(s1, s2) / 
				Math.max(s1.length(), s2.length());
	}
}
