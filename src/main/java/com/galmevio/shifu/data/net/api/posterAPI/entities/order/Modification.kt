/*
 * A modification chosen for an ordered POS product: id and count.
 */
package com.galmevio.shifu.data.net.api.posterAPI.entities.order

class Modification {
    var id: Int = 0
    var amount: Int = 0
}
