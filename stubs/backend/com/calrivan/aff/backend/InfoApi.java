// Backend stand-in: the paths of web and info pages, messages.
package com.calrivan.aff.backend;

class InfoApi {

    InfoApi(Backend b) {
    }
}
