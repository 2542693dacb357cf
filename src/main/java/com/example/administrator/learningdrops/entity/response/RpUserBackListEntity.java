/*
 * Adds the user's bank cards, each a BankCardEntity, to the inherited code and message.
 */
package com.example.administrator.learningdrops.entity.response;

import com.example.administrator.learningdrops.entity.BankCardEntity;

import java.util.List;

/** Answer of the bank-card list (code 23). */
public class RpUserBackListEntity extends BaseEntity {
    private List<BankCardEntity> list;

    public List<BankCardEntity> getList() {
        return list;
    }
}
