package com.google.thirdparty.publicsuffix;

import com.google.common.annotations.GwtCompatible;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Queues;

import java.util.Deque;

/**
 * A simple parser that reads in the version of the trie packed into a String
 * and returns the trie in a map form.
 */
@GwtCompatible
final class TrieParser {

  /**
   * Joining with an empty separator means any dots must already be in the encoded segments.
   */
  private static final Joiner PREFIX_JOINER = Joiner.on("");

  static ImmutableMap<String, PublicSuffixType> parseTrie(CharSequence encoded) {
    ImmutableMap.Builder<String, PublicSuffixType> builder = ImmutableMap.builder();
    int encodedLen = encoded.length();
    int idx = 0;
    while (idx < encodedLen) {
      // Each top-level node starts with a fresh, empty stack, so prefixes never leak between
      // top-level entries.
      idx += doParseTrieToBuilder(Queues.<CharSequence>newArrayDeque(), encoded, idx, builder);
    }
    return builder.build();
  }

  /**
   * Parses a trie node and returns the number of characters consumed.
   *
   * @param stack The prefixes that preceed the current node
   * @param encoded The encoded string
   * @param start The offset in {@code encoded} where this trie node begins
   * @param builder The builder to populate with parsed prefix/value pairs
   * @return The number of characters consumed from {@code encoded}
   */
  private static int doParseTrieToBuilder(Deque<CharSequence> stack, CharSequence encoded,
      int start, ImmutableMap.Builder<String, PublicSuffixType> builder) {

    int encodedLen = encoded.length();
    int idx = start;
    char c = '\0';

    // Read all of the characters for this node.
    for (; idx < encodedLen; idx++) {
      c = encoded.charAt(idx);
      if (c == '&' || c == '?' || c == '!' || c == ':' || c == ',') {
        break;
      }
    }

    // Segments are reversed and pushed to the head, and the join walks from the head, so the
    // deepest node comes first: stacked ".com" then "example" join to "example.com".
    stack.push(reverse(encoded.subSequence(start, idx)));

    if (c == '!' || c == '?' || c == ':' || c == ',') {
      // '!', '?', ':', and ',' mark the end of a suffix entry.
      String domain = PREFIX_JOINER.join(stack);
      // An entry whose joined text is empty is skipped rather than stored as an empty key.
      if (domain.length() > 0) {
        builder.put(domain, PublicSuffixType.fromCode(c));
      }
    }

    // Steps past the terminator; at the end of input this leaves idx one past encodedLen, which
    // the loops accept.
    idx++;
    // '?' and ',' close a node with no children; any other terminator opens a child list that runs
    // until a child ends on '?' or ','.
    if (c != '?' && c != ',') {
      while (idx < encodedLen) {
        idx += doParseTrieToBuilder(stack, encoded, idx, builder);

        // The input must not end inside a child list: here idx equal to encodedLen makes charAt
        // throw.
        if (encoded.charAt(idx) == '?' || encoded.charAt(idx) == ',') {
          idx++;
          break;
        }
      }
    }

    // Pops this node's segment so siblings are joined onto the parent's prefix only.
    stack.pop();

    // Return the number of characters consumed.
    return idx - start;
  }

  private static CharSequence reverse(CharSequence s) {
    return new StringBuilder(s).reverse();
  }
}
