
"
	
flag1

data_version1.0.1*Z
21T

id21

cityname上海

pinyinS


index1

x121.4737

y31.2304*Z
11T

id11

cityname北京

pinyinB


index2

x116.4074

y39.9042*Z
20T

id20

cityname广州

pinyinG


index3

x113.2644

y23.1291*Z
31T

id31

cityname杭州

pinyinH


index4

x120.1551

y30.2741