package com.example.administrator.learningdrops.entity;

/** A bound bank card as a card row shows it. */
public class BankCardEntity {
    private Integer userBankId;
    private String bankName;
    /** The last four digits of the card number. */
    private String cardTail;
    /** E.g. "储蓄卡" or "信用卡". */
    private String cardType;

    public Integer getUserBankId() {
        return userBankId;
    }

    public String getBankName() {
        return bankName;
    }

    public String getCardTail() {
        return cardTail;
    }

    public String getCardType() {
        return cardType;
    }
}
