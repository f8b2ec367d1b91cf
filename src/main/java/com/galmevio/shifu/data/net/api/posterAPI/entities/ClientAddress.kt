/*
 * A client's delivery address with a comment and optional extra line.
 */
package com.galmevio.shifu.data.net.api.posterAPI.entities

class ClientAddress(val address: String, val comment: String, val additionalString: String?)
