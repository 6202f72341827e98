/*
 * Writes Lucene documents into an index on disk. Either constructor opens one IndexWriter over an
 * NIO file-system directory at the given path; the index methods add documents through it, and
 * close releases it.
 */
package com.zoho.nlp.Lucene;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.NIOFSDirectory;

public class LuceneIndexer
{

    /**
     * The single writer shared by every call. Lucene allows only one open writer per index
     * directory, so a second indexer on the same path cannot open until this one is closed.
     */
    private IndexWriter indexWriter;

    /**
     * Uses a StandardAnalyzer, so text fields are split into words and lower-cased as they are
     * indexed.
     */
    public LuceneIndexer(String fileName) throws IOException
    {
        Analyzer analyzer = new StandardAnalyzer();
        Directory dir = new NIOFSDirectory(new File(fileName).toPath());
        IndexWriterConfig config = new IndexWriterConfig(analyzer);
        indexWriter = new IndexWriter(dir, config);
    }

    public LuceneIndexer(String fileName, Analyzer analyser) throws IOException
    {
        Directory dir = new NIOFSDirectory(new File(fileName).toPath());
        IndexWriterConfig config = new IndexWriterConfig(analyser);
        indexWriter = new IndexWriter(dir, config);
    }

    /**
     * Checked failures from Lucene are rethrown unchecked, wrapping the original cause.
     */
    public void index(Document doc)
    {
        try
        {
            indexWriter.addDocument(doc);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    public void index(List<Document> docs)
    {
        try
        {
            indexWriter.addDocuments(docs);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * By default, closing commits the added documents, making them visible to readers opened
     * afterwards.
     */
    public void close() throws IOException
    {
        indexWriter.close();
    }

}
