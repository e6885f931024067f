package com.pelbenor.imapic.config

/**
 * Endpoint of the OSS service that uploads go to (ImapicApplication.initAliOSS reads it when it
 * builds the client). Runs and tests point it at the local server.
 */
var OSS_ENDPOINT = "https://oss.example"
