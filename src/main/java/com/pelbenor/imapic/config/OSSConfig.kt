package com.pelbenor.imapic.config

/**
 * Endpoint of the OSS service that uploads go to (ImapicApplication.initAliOSS reads it when it
 * builds the client), the bucket utils.AliOSSUtils puts into, and the public URL prefix of an
 * uploaded object. Runs and tests point them at the local server.
 */
var OSS_ENDPOINT = "https://oss.example"
var OSS_BUCKET = "YOUR_OSS_BUCKET"
var OSS_URL = "http://uploads.example/"
