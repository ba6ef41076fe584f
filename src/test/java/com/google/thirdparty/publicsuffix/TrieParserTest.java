package com.google.thirdparty.publicsuffix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

class TrieParserTest {

    @Test
    void parsesATrieIntoDomainsAndSuffixTypes() {
        // com (with example.com under it), uk (no entry, with co.uk) and org (with my.org, private)
        Map<String, PublicSuffixType> trie = TrieParser.parseTrie("moc!.elpmaxe??ku&.oc?,gro:.ym,,");
        // The maps must match exactly, so any extra key, such as uk on its own, fails the test.
        assertEquals(Map.of("com", PublicSuffixType.REGISTRY, "example.com", PublicSuffixType.REGISTRY,
                "co.uk", PublicSuffixType.REGISTRY, "org", PublicSuffixType.PRIVATE, "my.org", PublicSuffixType.PRIVATE), trie);
    }
}
