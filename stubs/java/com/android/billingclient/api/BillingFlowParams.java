// Stand-in for Google Play Billing's BillingFlowParams: the product to buy.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class BillingFlowParams {
    final List<ProductDetailsParams> m_productDetailsParamsList;

    private BillingFlowParams(List<ProductDetailsParams> list) {
        m_productDetailsParamsList = list;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private List<ProductDetailsParams> m_list = new ArrayList<>();

        private Builder() {
        }

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) {
            m_list = new ArrayList<>(list);
            return this;
        }

        /**
         * Builds with an empty list, unlike Play Billing, whose build throws.
         */
        public BillingFlowParams build() {
            return new BillingFlowParams(m_list);
        }
    }

    public static class ProductDetailsParams {
        final ProductDetails m_productDetails;

        private ProductDetailsParams(ProductDetails productDetails) {
            m_productDetails = productDetails;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            private ProductDetails m_productDetails;

            private Builder() {
            }

            public Builder setProductDetails(ProductDetails productDetails) {
                m_productDetails = productDetails;
                return this;
            }

            /**
             * Accepts null details, unlike Play Billing, whose build rejects them.
             */
            public ProductDetailsParams build() {
                return new ProductDetailsParams(m_productDetails);
            }
        }
    }
}
