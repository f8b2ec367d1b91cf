package com.galmevio.shifu.data.net.api.posterAPI.responses;

import com.galmevio.shifu.data.net.api.posterAPI.entities.order.Modification;

import java.util.List;

/** An ordered product in the POS order. */
public class Product {
    public String productId;
    public String modificatorId;
    public List<Modification> modification;
    public String count;
}
