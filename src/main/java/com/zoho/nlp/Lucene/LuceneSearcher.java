/*
 * Base class for searches over a Lucene index on disk. Each constructor opens a reader on the
 * directory once and keeps an IndexSearcher and analyzer for the searcher's lifetime. Subclasses
 * supply the free-text search methods. The two concrete search methods return TopDocs, whose doc
 * ids can be passed to getDocument to load stored fields.
 */
package com.zoho.nlp.Lucene;

import java.io.File;
import java.io.IOException;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.core.KeywordAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.TopScoreDocCollector;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.NIOFSDirectory;

public abstract class LuceneSearcher
{
    private IndexSearcher indexSearcher;
    private Analyzer analyzer;

    public LuceneSearcher(String filePath) throws IOException
    {
        Directory dir = new NIOFSDirectory(new File(filePath).toPath());
        IndexReader indexReader = DirectoryReader.open(dir);
        indexSearcher = new IndexSearcher(indexReader);
        // KeywordAnalyzer keeps a whole value as a single token, so parsed values must match
        // indexed terms exactly.
        analyzer = new KeywordAnalyzer();
    }

    public LuceneSearcher(String filePath, Analyzer analyzer) throws IOException
    {
        Directory dir = new NIOFSDirectory(new File(filePath).toPath());
        IndexReader indexReader = DirectoryReader.open(dir);
        indexSearcher = new IndexSearcher(indexReader);
        this.analyzer = analyzer;
    }

    public abstract TopDocs search(String query);

    public abstract TopDocs search(String[] queries);

    /**
     * The value is parsed with classic query syntax against field key using the configured
     * analyzer. The collector keeps only the single best-scoring hit, while the total hit count is
     * still counted exactly.
     */
    public TopDocs search(String key, String value) throws ParseException, IOException
    {
        QueryParser queryParser = new QueryParser(key, analyzer);
        Query query = queryParser.parse((value));
        TopScoreDocCollector collector = TopScoreDocCollector.create(1, Integer.MAX_VALUE);
        indexSearcher.search(query, collector);
        TopDocs docs = collector.topDocs();
        return docs;
    }

    /**
     * Builds an OR query from one term per value. Values are lower-cased and bypass the analyzer.
     * At most values.length hits are returned; for example, three values return up to three
     * documents.
     */
    public TopDocs search(String key, String[] values) throws ParseException, IOException
    {
        BooleanQuery.Builder builder = new BooleanQuery.Builder();
        for (String value : values)
        {
            TermQuery query = new TermQuery(new Term(key, value.toLowerCase()));
            builder.add(query, BooleanClause.Occur.SHOULD);
        }
        BooleanQuery bq = builder.build();
        TopScoreDocCollector collector = TopScoreDocCollector.create(values.length, Integer.MAX_VALUE);
        indexSearcher.search(bq, collector);
        TopDocs docs = collector.topDocs();
        return docs;
    }

    /**
     * The id should be a doc id from a TopDocs returned by this same searcher.
     */
    public Document getDocument(int id) throws IOException
    {
        return indexSearcher.doc(id);
    }

}
