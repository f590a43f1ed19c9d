// Stand-in for Google Play Billing's QueryProductDetailsParams: the products to look up.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class QueryProductDetailsParams {
    final List<Product> m_products;

    private QueryProductDetailsParams(List<Product> products) {
        m_products = products;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private List<Product> m_products = new ArrayList<>();

        private Builder() {
        }

        public Builder setProductList(List<Product> products) {
            m_products = new ArrayList<>(products);
            return this;
        }

        public QueryProductDetailsParams build() {
            return new QueryProductDetailsParams(m_products);
        }
    }

    public static class Product {
        final String m_productId;

        private Product(String productId) {
            m_productId = productId;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            private String m_productId;

            private Builder() {
            }

            public Builder setProductId(String productId) {
                m_productId = productId;
                return this;
            }

            /**
             * The type is ignored here, while Play Billing keeps it and requires it, so its
             * build() fails without one.
             */
            public Builder setProductType(String productType) {
                return this;
            }

            public Product build() {
                return new Product(m_productId);
            }
        }
    }
}
