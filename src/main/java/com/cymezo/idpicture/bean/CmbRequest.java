/*
 * Describes a payment request as plain data: an integer order id plus a nested block holding
 * version, charset, sign type, a signature and a request-data object. The request data carries
 * merchant and branch numbers, an order number, date and date-time strings, an amount and a notice
 * address. Callers create each level, call its setters, then attach the inner object with
 * setReqData and the block with setCmbpay. Nothing is filled in or checked here, so unset strings
 * stay null and unset numbers stay 0.
 */
package com.cymezo.idpicture.bean;

public class CmbRequest {

    private CmbpayBean cmbpay;
    /**
     * The field keeps the underscore name while its accessors are getOrderId and setOrderId, so a
     * serializer that reads fields directly emits order_id.
     */
    private int order_id;

    public CmbpayBean getCmbpay() {
        return cmbpay;
    }

    public void setCmbpay(CmbpayBean cmbpay) {
        this.cmbpay = cmbpay;
    }

    public void setOrderId(int orderId) {
        this.order_id = orderId;
    }

    public int getOrderId() {
        return order_id;
    }

    public static class CmbpayBean {

        private String version;
        private String charset;
        private String signType;
        private ReqDataBean reqData;
        /**
         * Stored as given; nothing here computes it or checks it against the other fields.
         */
        private String sign;

        public String getCharset() {
            return charset;
        }

        public String getSign() {
            return sign;
        }

        public void setReqData(ReqDataBean reqData) {
            this.reqData = reqData;
        }

        public String getSignType() {
            return signType;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }

        public ReqDataBean getReqData() {
            return reqData;
        }

        public void setCharset(String charset) {
            this.charset = charset;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getVersion() {
            return version;
        }

        public void setSignType(String signType) {
            this.signType = signType;
        }

        public static class ReqDataBean {

            private String merchantNo;
            private String dateTime;
            /**
             * The only numeric field of the request data; it stays 0.0 if setAmount is never
             * called.
             */
            private double amount;
            private String payNoticeUrl;
            private String branchNo;
            private String orderNo;
            private String date;

            public double getAmount() {
                return amount;
            }

            public String getDate() {
                return date;
            }

            public String getPayNoticeUrl() {
                return payNoticeUrl;
            }

            public void setDateTime(String dateTime) {
                this.dateTime = dateTime;
            }

            public String getDateTime() {
                return dateTime;
            }

            public void setAmount(double amount) {
                this.amount = amount;
            }

            public void setMerchantNo(String merchantNo) {
                this.merchantNo = merchantNo;
            }

            public String getBranchNo() {
                return branchNo;
            }

            public String getOrderNo() {
                return orderNo;
            }

            public void setDate(String date) {
                this.date = date;
            }

            public void setPayNoticeUrl(String payNoticeUrl) {
                this.payNoticeUrl = payNoticeUrl;
            }

            public String getMerchantNo() {
                return merchantNo;
            }

            public void setBranchNo(String branchNo) {
                this.branchNo = branchNo;
            }

            public void setOrderNo(String orderNo) {
                this.orderNo = orderNo;
            }
        }
    }
}
