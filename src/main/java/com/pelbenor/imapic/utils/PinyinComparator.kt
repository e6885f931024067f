package com.pelbenor.imapic.utils

import com.zaaach.citypicker.model.City

/** Orders cities by their pinyin letter, "#" last, then by name. */
class PinyinComparator : Comparator<City> {
    private fun key(city: City) = city.pinyin.orEmpty().let { if (it.startsWith("#")) "\uffff" else it }

    override fun compare(a: City, b: City): Int =
        compareValuesBy(a, b, { key(it) }, { it.name })
}
