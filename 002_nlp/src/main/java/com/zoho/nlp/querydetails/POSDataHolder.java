package com.zoho.nlp.querydetails;

public class POSDataHolder {
}
