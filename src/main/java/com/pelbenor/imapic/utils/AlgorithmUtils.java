/*
 * Sorts ProductFullReduction.DataBean lists in place, ascending by limitAmount, with either a
 * recursive quicksort or a bubble sort that stops once a pass makes no swap.
 */
package com.pelbenor.imapic.utils;

import com.pelbenor.imapic.bean.ProductFullReduction;

import java.util.List;

public class AlgorithmUtils {

    //快速排序
    public static void quickSort(List<ProductFullReduction.DataBean> array) {

        // Null, empty and single-item lists are already ordered and return untouched.
        if (null == array || 0 == array.size() || 1 == array.size()) {
            return;
        }
        int len = array.size();
        sort(array, 0, len - 1);
    }
    private static void sort(List<ProductFullReduction.DataBean> array, int left, int right) {
        if (left > right) {
            return;
        }
         // The leftmost item is the pivot; for limits [3,1,2], i and j meet at index 2, the final
         // swap gives [2,1,3], and recursion then sorts [2,1].
         double base = array.get(left).limitAmount;
        int i = left, j = right;
        while (i != j) {
            // j must move first, so the item where i and j meet is never above base, and swapping
            // it into the pivot slot keeps the order.
            while (array.get(j).limitAmount >= base && i < j) {
                j--;
            }
            while (array.get(i).limitAmount <= base && i < j) {
                i++;
            }
            if (i < j) {
                ProductFullReduction.DataBean temp = array.get(i);
                array.set(i,array.get(j));
                array.set(j,temp);
            }
        }
        // 基准元素归位
        ProductFullReduction.DataBean pivot = array.get(left);
        array.set(left,array.get(i));
        array.set(i,pivot);
        sort(array, left, i - 1);
        sort(array, i + 1, right);
    }

    /**
     * Only the first n items are sorted, so n must not exceed the list size; the strict > keeps
     * equal limits in their original order.
     */
    public static void bubbleSort(List<ProductFullReduction.DataBean> array, int n) {
        if (n <= 1) return;
        for (int i = 0; i < n; ++i) {
            // 提前退出冒泡循环的标志位
            boolean flag = false;
            for (int j = 0; j < n - i - 1; ++j) {
                if (array.get(j).limitAmount > array.get(j + 1).limitAmount) { // 交换
                    ProductFullReduction.DataBean tmp = array.get(j);
                    array.set(j ,array.get(j + 1));
                    array.set(j + 1 ,tmp);
                    flag = true;  // 表示有数据交换
                }
            }
            if (!flag) break;  // 没有数据交换，提前退出
        }
    }
}
